// Stand-in for the XUL toolkit's XulTreeCol: one column definition of a tree.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.util.ColumnType;

public interface XulTreeCol extends XulComponent {

  ColumnType getColumnType();
}
