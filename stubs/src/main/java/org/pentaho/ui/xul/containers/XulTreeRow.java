// Stand-in for the XUL toolkit's XulTreeRow: the cells of a tree item.
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulContainer;
import org.pentaho.ui.xul.components.XulTreeCell;

public interface XulTreeRow extends XulContainer {

  void addCell(XulTreeCell cell);

  void addCellText(int column, String text);
}
