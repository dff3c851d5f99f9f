// Stand-in for the data-access engine's metadata connection; the query document names its own data source.
package pt.webdetails.cda.connections.metadata;

import pt.webdetails.cda.connections.Connection;

public class MetadataConnection implements Connection {

  private final String id;

  public MetadataConnection(String id, String modelId, String domainId) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
