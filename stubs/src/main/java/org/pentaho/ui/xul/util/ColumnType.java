// Stand-in for the XUL toolkit's ColumnType: the kinds of tree column.
package org.pentaho.ui.xul.util;

public enum ColumnType {
  TEXT, CHECKBOX, COMBOBOX
}
