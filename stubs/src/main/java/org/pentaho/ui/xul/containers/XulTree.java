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

  /** The selected rows; the server's trees have no selection. */
  default int[] getSelectedRows() {
    return new int[0];
  }

  default void setSelectedRows(int[] rows) {
  }

  /** Adds the row at the end of the root children. */
  default void addTreeRow(XulTreeRow row) {
    getRootChildren().addChild(row);
  }
}
