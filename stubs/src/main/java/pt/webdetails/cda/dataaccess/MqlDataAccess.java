// Stand-in for the data-access engine's metadata data access: runs a query document through the metadata query.
package pt.webdetails.cda.dataaccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.pentaho.commons.connection.IPentahoMetaData;
import org.pentaho.commons.connection.IPentahoResultSet;
import org.pentaho.platform.plugin.action.pentahometadata.MetadataQueryComponent;
import pt.webdetails.cda.connections.Connection;
import pt.webdetails.cda.exporter.ExportedQueryResult;

/**
 * Runs the query through a new MetadataQueryComponent with the parameter values as inputs, then
 * copies headers, datatype attributes and rows into an ExportedQueryResult; the connection
 * argument is ignored.
 */
public class MqlDataAccess extends SimpleDataAccess {

  public MqlDataAccess(String id, String name, String connectionId, String query) {
    super(id, name, connectionId, query);
  }

  /** The parameter values are the query's inputs (see MetadataQueryComponent for the document). */
  protected ExportedQueryResult performQuery(Connection connection, String query, Map<String, Object> values) {
    MetadataQueryComponent component = new MetadataQueryComponent();
    component.setQuery(query);
    component.setInputs(values);
    if (!component.execute()) {
      throw new IllegalStateException("The metadata query failed");
    }
    IPentahoResultSet resultSet = component.getResultSet();
    IPentahoMetaData metaData = resultSet.getMetaData();
    String[] names = new String[resultSet.getColumnCount()];
    String[] types = new String[names.length];
    for (int i = 0; i < names.length; i++) {
      names[i] = String.valueOf(metaData.getColumnHeaders()[0][i]);
      types[i] = String.valueOf(metaData.getAttribute(0, i, "datatype"));
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] row = resultSet.next(); row != null; row = resultSet.next()) {
      rows.add(row);
    }
    return new ExportedQueryResult(names, types, rows);
  }
}
