// Stand-in for the platform's in-memory result set: a list of rows with a cursor.
package org.pentaho.commons.connection.memory;

import java.util.ArrayList;
import java.util.List;
import org.pentaho.commons.connection.IPentahoMetaData;
import org.pentaho.commons.connection.IPentahoResultSet;

public class MemoryResultSet implements IPentahoResultSet {

  private final IPentahoMetaData metaData;
  private final List<Object[]> rows = new ArrayList<Object[]>();
  private int cursor;

  public MemoryResultSet(IPentahoMetaData metaData) {
    this.metaData = metaData;
  }

  public void addRow(Object[] row) {
    rows.add(row);
  }

  public IPentahoMetaData getMetaData() {
    return metaData;
  }

  public int getColumnCount() {
    return metaData.getColumnHeaders()[0].length;
  }

  public Object[] next() {
    return cursor < rows.size() ? rows.get(cursor++) : null;
  }

  public void beforeFirst() {
    cursor = 0;
  }

  /** Nothing to release: the rows are in memory. */
  public void closeConnection() {
  }
}
