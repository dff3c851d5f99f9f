// Stand-in for the data-access engine's connection: identified by its id.
package pt.webdetails.cda.connections;

public interface Connection {

  String getId();
}
