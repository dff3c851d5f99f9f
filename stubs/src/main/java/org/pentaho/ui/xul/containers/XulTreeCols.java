// Stand-in for the XUL toolkit's XulTreeCols: the column definitions of a tree.
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulContainer;
import org.pentaho.ui.xul.components.XulTreeCol;

public interface XulTreeCols extends XulContainer {

  XulTreeCol getColumn(int index);
}
