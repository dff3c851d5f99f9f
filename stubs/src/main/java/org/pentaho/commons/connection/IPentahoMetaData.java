// Stand-in for the platform's result set metadata: column headers and per-column attributes.
package org.pentaho.commons.connection;

public interface IPentahoMetaData {

  /** Header rows; [0][i] is the id of column i. */
  Object[][] getColumnHeaders();

  /** An attribute (such as "name", "datatype", "mask") of a header cell, or null. */
  Object getAttribute(int row, int column, String key);
}
