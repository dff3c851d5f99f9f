// Stand-in for the platform's metadata query component: runs a small query document over JDBC.
package org.pentaho.platform.plugin.action.pentahometadata;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.pentaho.commons.connection.IPentahoResultSet;
import org.pentaho.commons.connection.memory.MemoryResultSet;
import org.pentaho.metadata.model.concept.types.LocalizedString;
import org.pentaho.metadata.query.model.util.QueryModelMetaData;
import pt.webdetails.cda.connections.sql.JndiConnection;

/**
 * Runs a query document (plain XML; the root's name is free):
 *
 * <pre>
 * &lt;query&gt;
 *   &lt;datasource&gt;SampleData&lt;/datasource&gt;
 *   &lt;table&gt;SALES&lt;/table&gt;
 *   &lt;column id="REGION" type="String"&gt;&lt;name&gt;Region&lt;/name&gt;&lt;name locale="de"&gt;Gebiet&lt;/name&gt;&lt;/column&gt;
 *   &lt;column id="AMOUNT" type="Numeric" mask="#,##0.00"/&gt;
 *   &lt;condition column="REGION" parameter="region"/&gt;
 * &lt;/query&gt;
 * </pre>
 *
 * datasource: a JNDI name, whose JDBC URL is the system property jndi.&lt;name&gt;. column: id is a column of the
 * table, type one of String, Integer, Numeric, Date, Boolean (default String), mask an optional format mask, name
 * the label by locale (without locale: for any locale). condition: when the input named by parameter is set, only
 * rows whose column is in its value (or values) are kept. Table and column names must be plain identifiers; input
 * values are bound as JDBC parameters.
 */
public class MetadataQueryComponent {

  private static final Log LOG = LogFactory.getLog(MetadataQueryComponent.class);

  private String query;
  private Map<String, Object> inputs = new HashMap<String, Object>();
  private IPentahoResultSet resultSet;

  public void setQuery(String query) {
    this.query = query;
  }

  public void setInputs(Map<String, Object> inputs) {
    this.inputs = inputs;
  }

  /** Nothing is cached here: every query runs live. */
  public void setLive(boolean live) {
  }

  public IPentahoResultSet getResultSet() {
    return resultSet;
  }

  /** Runs the query; false (and the cause logged) when the document or the query fails. */
  @SuppressWarnings("unchecked")
  public boolean execute() {
    try {
      SAXReader reader = new SAXReader();
      Element root = reader.read(new StringReader(query)).getRootElement();
      List<Element> columns = root.elements("column");
      if (columns.isEmpty()) {
        throw new IllegalArgumentException("The query names no column");
      }
      int count = columns.size();
      String[] ids = new String[count];
      String[] types = new String[count];
      String[] masks = new String[count];
      LocalizedString[] names = new LocalizedString[count];
      for (int i = 0; i < count; i++) {
        Element column = columns.get(i);
        ids[i] = identifier(column.attributeValue("id"));
        types[i] = column.attributeValue("type", "String");
        masks[i] = column.attributeValue("mask");
        Map<String, String> texts = new HashMap<String, String>();
        for (Element name : (List<Element>) column.elements("name")) {
          texts.put(name.attributeValue("locale", ""), name.getText());
        }
        names[i] = new LocalizedString(texts);
      }
      StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", ids)).append(" FROM ")
          .append(identifier(root.elementText("table")));
      List<Object> values = new ArrayList<Object>();
      for (Element condition : (List<Element>) root.elements("condition")) {
        Object value = inputs.get(condition.attributeValue("parameter"));
        Object[] list = value instanceof Object[] ? (Object[]) value : new Object[] {value};
        if (value == null || list.length == 0) {
          continue;
        }
        sql.append(values.isEmpty() ? " WHERE " : " AND ").append(identifier(condition.attributeValue("column")))
            .append(" IN (").append(String.join(", ", Collections.nCopies(list.length, "?"))).append(")");
        values.addAll(Arrays.asList(list));
      }
      MemoryResultSet rows = new MemoryResultSet(new QueryModelMetaData(ids, types, masks, names));
      try (Connection connection = new JndiConnection(null, root.elementText("datasource")).open();
          PreparedStatement statement = connection.prepareStatement(sql.toString())) {
        for (int i = 0; i < values.size(); i++) {
          statement.setObject(i + 1, values.get(i));
        }
        ResultSet result = statement.executeQuery();
        while (result.next()) {
          Object[] row = new Object[count];
          for (int i = 0; i < count; i++) {
            row[i] = result.getObject(i + 1);
          }
          rows.addRow(row);
        }
      }
      resultSet = rows;
      return true;
    } catch (Exception e) {
      LOG.error("Metadata query failed: " + e.getMessage(), e);
      return false;
    }
  }

  private static String identifier(String name) {
    if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
      throw new IllegalArgumentException("Not a plain identifier: " + name);
    }
    return name;
  }
}
