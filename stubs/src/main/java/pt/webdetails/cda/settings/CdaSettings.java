// Stand-in for the data-access engine's settings: the connections and data accesses of one definition.
package pt.webdetails.cda.settings;

import java.util.HashMap;
import java.util.Map;
import org.pentaho.reporting.libraries.resourceloader.ResourceKey;
import pt.webdetails.cda.connections.Connection;
import pt.webdetails.cda.dataaccess.SimpleDataAccess;

public class CdaSettings {

  private final Map<String, Connection> connections = new HashMap<String, Connection>();
  private final Map<String, SimpleDataAccess> dataAccesses = new HashMap<String, SimpleDataAccess>();

  /** The definition is built in memory: its id and key name it only. */
  public CdaSettings(String id, ResourceKey key, boolean suppressOutput) {
  }

  public void addConnection(Connection connection) {
    connections.put(connection.getId(), connection);
  }

  public void addDataAccess(SimpleDataAccess dataAccess) {
    dataAccesses.put(dataAccess.getId(), dataAccess);
  }

  public Connection getConnection(String id) {
    return connections.get(id);
  }

  public SimpleDataAccess getDataAccess(String id) {
    return dataAccesses.get(id);
  }
}
