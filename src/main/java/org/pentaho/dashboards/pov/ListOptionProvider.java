/*
 * Holds POV options in memory as a result set with either one column (label) or two columns
 * (label, value), fixed at construction, and turns the rows into a JSON list of options. The
 * column count decides which addRow overload is allowed and what hasValue reports.
 */
package org.pentaho.dashboards.pov;

import java.io.Serializable;

import org.pentaho.commons.connection.IPentahoResultSet;
import org.pentaho.commons.connection.memory.MemoryMetaData;
import org.pentaho.commons.connection.memory.MemoryResultSet;
import org.pentaho.platform.api.engine.IPentahoSession;

public class ListOptionProvider implements Serializable, OptionProvider {

  private static final long serialVersionUID = -735345381297300481L;
  private MemoryResultSet rows;
  private boolean twoColumns;

    public ListOptionProvider(boolean valueColumn) {
      this.twoColumns = valueColumn;
      if( valueColumn ) {
        String[][] columnHeaders = {{"label", "value"}};
        MemoryMetaData metaData = new MemoryMetaData(columnHeaders, null);
        rows = new MemoryResultSet(metaData);
      } else {
        String[][] columnHeaders = {{"label"}};
        MemoryMetaData metaData = new MemoryMetaData(columnHeaders, null);
        rows = new MemoryResultSet(metaData);
      }
    }

    public void addRow(String label) {
      // A label-only row is accepted only in the one-column layout; a two-column provider throws
      // IllegalArgumentException, as the two-argument overload does for one-column providers.
      if( twoColumns ) throw new IllegalArgumentException();
      rows.addRow(new Object[] {label});

    }

    public void addRow(String label, String value) {
      if( twoColumns ) {
        rows.addRow(new Object[] {label, value});
      } else throw new IllegalArgumentException();

    }

    public IPentahoResultSet getResultSet(IPentahoSession session) {
      return rows;
    }

    public boolean hasValue() {
      return twoColumns;
    }

    public org.pentaho.platform.util.JsonObject buildOptions() {
      org.pentaho.platform.util.JsonObject object = new org.pentaho.platform.util.JsonObject("ListOptionProvider");
      org.pentaho.platform.util.JsonArray array = new org.pentaho.platform.util.JsonArray("Options");

      // getResultSet hands out this same object, so the cursor is rewound first to start from the
      // first row whatever was read before; next() returns null past the last row.
      rows.beforeFirst();
      Object[] data  = rows.next();

      int col = 0;

      while(data != null) {

        org.pentaho.platform.util.JsonObject item = new org.pentaho.platform.util.JsonObject("Option");

        item.setProperty("label", data[col++]);
        // For example, row {"East","E"} gives label East and value E, while a one-column row
        // {"East"} gives only the label.
        if( data.length> 1) item.setProperty("value", data[col]);
        data  = rows.next();
        col = 0;
        array.addItem(item);
      }

      object.addProperty(array);
      return object;
    }

}
