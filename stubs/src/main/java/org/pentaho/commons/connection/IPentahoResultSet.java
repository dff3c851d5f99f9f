// Stand-in for the platform's result set: rows of a query, read one at a time.
package org.pentaho.commons.connection;

public interface IPentahoResultSet {

  IPentahoMetaData getMetaData();

  int getColumnCount();

  /** The next row, or null at the end. */
  Object[] next();

  void beforeFirst();

  void closeConnection();
}
