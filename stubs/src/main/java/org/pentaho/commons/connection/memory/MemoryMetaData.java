// Stand-in for the platform's in-memory metadata: column headers given as strings, no attributes.
package org.pentaho.commons.connection.memory;

import org.pentaho.commons.connection.IPentahoMetaData;

public class MemoryMetaData implements IPentahoMetaData {

  private final String[][] columnHeaders;

  /** The row headers are not kept: nothing reads them. */
  public MemoryMetaData(String[][] columnHeaders, String[][] rowHeaders) {
    this.columnHeaders = columnHeaders;
  }

  public Object[][] getColumnHeaders() {
    return columnHeaders;
  }

  public Object getAttribute(int row, int column, String key) {
    return null;
  }
}
