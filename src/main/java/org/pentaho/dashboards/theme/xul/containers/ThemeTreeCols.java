/*
 * Groups the columns of a tree as a themed container. It answers column lookups directly from the
 * inherited child list. The tree parent is captured at construction, although getTree does not
 * return it.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.pentaho.dashboards.theme.xul.AbstractThemeContainer;
import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.components.XulTreeCol;
import org.pentaho.ui.xul.containers.XulTree;
import org.pentaho.ui.xul.containers.XulTreeCols;
import org.pentaho.ui.xul.dom.Element;

public class ThemeTreeCols extends AbstractThemeContainer implements Serializable, XulTreeCols {

  private static final long serialVersionUID = -3918355361835026619L;

  XulTree tree;

  /**
   * The parent must be a XulTree, or the cast throws ClassCastException.
   */
  public ThemeTreeCols(Element ele, XulComponent parent, XulDomContainer container, String tagName) {
    super(tagName);
    tree = (XulTree) parent;
    setManagedObject("empty");
  }
  
  /**
   * Uses its own non-empty type, then the parent's, then null.
   */
  @Override
  public String getType(){
    if(StringUtils.isNotEmpty(super.getType())){
      return super.getType();
    } else if(StringUtils.isNotEmpty(((ThemeElement)getParent()).getType())){
      return ((ThemeElement)getParent()).getType();
    } else {
      return null;
    }
  }

  /**
   * Ignores its argument, so columns only appear here when they are added as child nodes.
   */
  public void addColumn(XulTreeCol column) {
  }

  public XulTreeCol getColumn(int index) {
    // Every child node is cast, so a child that is not a column throws ClassCastException, and an
    // index outside 0 to getColumnCount() - 1 throws from the list.
    return (XulTreeCol)getChildNodes().get(index);
  }

  public int getColumnCount() {
    // Counts all child nodes, whatever their type.
    return getChildNodes().size();
  }

  /**
   * Returns null even though the constructor stored the parent tree in the tree field.
   */
  public XulTree getTree() {
    return null;
  }

  public boolean isHierarchical() {
    return false;
  }

}
