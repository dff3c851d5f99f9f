// Stand-in for the XUL toolkit's XulTreeItem: one item (row and children) of a tree.
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulContainer;

public interface XulTreeItem extends XulContainer {

  /** Marks the item as one that has children. */
  void setContainer(boolean container);
}
