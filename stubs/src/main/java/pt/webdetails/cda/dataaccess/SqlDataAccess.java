// Stand-in for the data-access engine's SQL data access: runs the query over JDBC with bound parameters.
package pt.webdetails.cda.dataaccess;

import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import pt.webdetails.cda.connections.Connection;
import pt.webdetails.cda.connections.sql.JndiConnection;
import pt.webdetails.cda.exporter.ExportedQueryResult;

public class SqlDataAccess extends SimpleDataAccess {

  private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]*)\\}");

  public SqlDataAccess(String id, String name, String connectionId, String query) {
    super(id, name, connectionId, query);
  }

  /** Each ${name} becomes a JDBC parameter bound to the value of name; an array gives one per value. */
  protected ExportedQueryResult performQuery(Connection connection, String query, Map<String, Object> values)
      throws Exception {
    // Only a JNDI connection is accepted in this stub, whereas the engine's SQL data access also
    // runs over plain JDBC connections.
    if (!(connection instanceof JndiConnection)) {
      throw new IllegalArgumentException("A SQL query needs a JNDI connection");
    }
    StringBuffer sql = new StringBuffer();
    List<Object> bound = new ArrayList<Object>();
    Matcher matcher = PARAMETER.matcher(query);
    while (matcher.find()) {
      if (!values.containsKey(matcher.group(1))) {
        throw new IllegalArgumentException("No parameter " + matcher.group(1));
      }
      Object value = values.get(matcher.group(1));
      Object[] list = value instanceof Object[] ? (Object[]) value : new Object[] {value};
      matcher.appendReplacement(sql, String.join(", ", Collections.nCopies(list.length, "?")));
      Collections.addAll(bound, list);
    }
    matcher.appendTail(sql);
    try (java.sql.Connection jdbc = ((JndiConnection) connection).open();
        PreparedStatement statement = jdbc.prepareStatement(sql.toString())) {
      for (int i = 0; i < bound.size(); i++) {
        statement.setObject(i + 1, bound.get(i));
      }
      ResultSet result = statement.executeQuery();
      ResultSetMetaData metaData = result.getMetaData();
      String[] names = new String[metaData.getColumnCount()];
      String[] types = new String[names.length];
      for (int i = 0; i < names.length; i++) {
        names[i] = metaData.getColumnLabel(i + 1);
        types[i] = typeName(Class.forName(metaData.getColumnClassName(i + 1)));
      }
      List<Object[]> rows = new ArrayList<Object[]>();
      while (result.next()) {
        Object[] row = new Object[names.length];
        for (int i = 0; i < row.length; i++) {
          row[i] = result.getObject(i + 1);
        }
        rows.add(row);
      }
      return new ExportedQueryResult(names, types, rows);
    }
  }

  private static String typeName(Class<?> type) {
    if (type == Integer.class || type == Long.class || type == Short.class || type == Byte.class
        || type == BigInteger.class) {
      return "Integer";
    }
    if (Number.class.isAssignableFrom(type)) {
      return "Numeric";
    }
    if (Date.class.isAssignableFrom(type)) {
      return "Date";
    }
    return type == Boolean.class ? "Boolean" : "String";
  }
}
