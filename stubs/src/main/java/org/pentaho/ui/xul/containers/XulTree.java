// Stand-in for the XUL toolkit's XulTree: a tree (columns and items).
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulContainer;

public interface XulTree extends XulContainer {

  XulTreeCols getColumns();

  void setColumns(XulTreeCols columns);

  XulTreeChildren getRootChildren();

  int getRows();

  String getCommand();

  void setCommand(String command);

  boolean isPreserveselection();

  void setPreserveselection(boolean preserve);

  /** Refreshes the tree after items were removed. */
  void update();
}
