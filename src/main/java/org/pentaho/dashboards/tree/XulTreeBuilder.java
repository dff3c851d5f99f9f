/*
 * Builds a XUL tree that mirrors a container's component hierarchy. populateTree adds one column
 * and a root treechildren, then addNodes walks the components depth first, starting with the
 * container itself as the top row. Each component becomes one row whose cell is labelled from the
 * XulTree.USER_LABEL message using the component's id and name. Any component that has children
 * gets its own nested treechildren holding its descendants.
 */
package org.pentaho.dashboards.tree;

import java.io.Serializable;
import java.util.List;

import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulContainer;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.components.XulTreeCell;
import org.pentaho.ui.xul.components.XulTreeCol;
import org.pentaho.ui.xul.containers.XulTree;
import org.pentaho.ui.xul.containers.XulTreeChildren;
import org.pentaho.ui.xul.containers.XulTreeCols;
import org.pentaho.ui.xul.containers.XulTreeItem;
import org.pentaho.ui.xul.containers.XulTreeRow;
import org.pentaho.ui.xul.dom.Document;

public class XulTreeBuilder implements Serializable {

  private static final long serialVersionUID = 1489765404333707997L;

  /**
   * Expects an empty tree: the column set and root children are added, not replaced.
   */
  public static void populateTree(final XulContainer container, final XulTree tree) throws XulException {
    Document doc = container.getDocument();
    XulTreeCols cols = (XulTreeCols) doc.createElement( "treecols" ); //$NON-NLS-1$
    cols.addChild( (XulTreeCol) doc.createElement( "treecol" ) ); //$NON-NLS-1$
    tree.addChild( cols );

    XulTreeChildren treeChildren = (XulTreeChildren) doc.createElement( "treechildren" ); //$NON-NLS-1$
    tree.addChild( treeChildren );

    addNodes( container, treeChildren, doc );

  }

  /**
   * Visits in preorder: the parent's row is added before its children are recursed into beneath
   * it.
   */
  private static void addNodes( final XulComponent parent, final XulTreeChildren treeChildren, final Document doc ) throws XulException {

    List<XulComponent> children = parent.getChildNodes();

    // A null or empty child list makes the component a leaf with no nested treechildren.
    boolean isContainer = children != null && children.size() > 0;

    XulTreeRow row = addRow( parent.getName(), parent.getId(), isContainer, treeChildren, doc );

    if ( isContainer ) {

      // addNewRow places the row inside a new tree item, and the nested children must hang off
      // that item, not off the row.
      XulTreeItem item = (XulTreeItem)row.getParent();
      XulTreeChildren childnodes = (XulTreeChildren) doc.createElement( "treechildren" ); //$NON-NLS-1$
      item.addChild( childnodes );
      for ( XulComponent c : children ) {
        addNodes( c, childnodes, doc );
      }

    }

  }

  private static XulTreeRow addRow( final String name, final String id, boolean isContainer, final XulTreeChildren treeChildren,
      final Document doc ) throws XulException {
    // The item is flagged as a container before the cell is added, from the child check made by
    // the caller.
    XulTreeRow row = treeChildren.addNewRow();
    ((XulTreeItem)row.getParent()).setContainer(isContainer);
    XulTreeCell cell = (XulTreeCell) doc.createElement( "treecell" ); //$NON-NLS-1$
    // For id "btn" and name "ok", the USER_LABEL pattern gets "btn" as argument 0 and "ok" as
    // argument 1. The cell also takes the component id, so a row can be traced back to its
    // component.
    String label = Messages
        .getFormattedMessage( "XulTree.USER_LABEL", id, name ); //$NON-NLS-1$ 
    row.addCell( cell );
    cell.setLabel( label );
    cell.setId( id );
    return row;

  }

}
