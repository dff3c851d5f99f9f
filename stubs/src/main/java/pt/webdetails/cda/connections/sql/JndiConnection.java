// Stand-in for the data-access engine's JNDI connection: opens the JDBC URL mapped to its JNDI name.
package pt.webdetails.cda.connections.sql;

import java.sql.DriverManager;
import java.sql.SQLException;
import pt.webdetails.cda.connections.Connection;

public class JndiConnection implements Connection {

  private final String id;
  private final String jndi;

  public JndiConnection(String id, String jndi) {
    this.id = id;
    this.jndi = jndi;
  }

  public String getId() {
    return id;
  }

  /** The JDBC URL is the system property jndi.&lt;name&gt;. */
  public java.sql.Connection open() throws SQLException {
    String url = System.getProperty("jndi." + jndi);
    if (url == null) {
      throw new SQLException("Unknown data source " + jndi);
    }
    return DriverManager.getConnection(url);
  }
}
