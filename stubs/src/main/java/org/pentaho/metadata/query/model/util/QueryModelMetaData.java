// Stand-in for the metadata query's result metadata: column ids, data types, masks and localized names.
package org.pentaho.metadata.query.model.util;

import org.pentaho.commons.connection.IPentahoMetaData;
import org.pentaho.metadata.model.concept.types.LocalizedString;

public class QueryModelMetaData implements IPentahoMetaData {

  private final String[] ids;
  private final String[] dataTypes;
  private final String[] masks;
  private final LocalizedString[] names;

  public QueryModelMetaData(String[] ids, String[] dataTypes, String[] masks, LocalizedString[] names) {
    this.ids = ids;
    this.dataTypes = dataTypes;
    this.masks = masks;
    this.names = names;
  }

  public Object[][] getColumnHeaders() {
    return new Object[][] {ids};
  }

  /** "name" gives the column's LocalizedString, "datatype" its type, "mask" its format mask (or null). */
  public Object getAttribute(int row, int column, String key) {
    if ("name".equals(key)) {
      return names[column];
    } else if ("datatype".equals(key)) {
      return dataTypes[column];
    } else if ("mask".equals(key)) {
      return masks[column];
    }
    return null;
  }
}
