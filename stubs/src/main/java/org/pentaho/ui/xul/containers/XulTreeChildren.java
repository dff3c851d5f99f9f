// Stand-in for the XUL toolkit's XulTreeChildren: the items below a tree or a tree item.
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulContainer;
import org.pentaho.ui.xul.XulException;

public interface XulTreeChildren extends XulContainer {

  int getItemCount();

  /** Adds an item holding a new row; the row is returned, its parent is the item. */
  XulTreeRow addNewRow() throws XulException;

  default void removeAll() {
    getChildNodes().clear();
  }
}
