/*
 * Renders a tree item as HTML from a theme template, and uses a separate template when the item is
 * a container. The row is kept in a field and, depending on how it was added, also among the child
 * nodes. getHtmlFromChildren writes a non-container item's row first and then the other theme
 * children. replaceProperties fills the template's {label} and {id} from the row's first cell.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.pentaho.dashboards.theme.xul.AbstractThemeContainer;
import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.containers.XulTree;
import org.pentaho.ui.xul.containers.XulTreeChildren;
import org.pentaho.ui.xul.containers.XulTreeItem;
import org.pentaho.ui.xul.containers.XulTreeRow;
import org.pentaho.ui.xul.dom.DocumentFactory;
import org.pentaho.ui.xul.dom.Element;

public class ThemeTreeItem extends AbstractThemeContainer implements Serializable, XulTreeItem{
  
  private static final long serialVersionUID = 7304359879172065042L;
  /**
   * The row whose first cell supplies the label and id. It is set by the row constructor, by
   * setRow, or by addChild when the item is a container.
   */
  private ThemeTreeRow row;
  /**
   * Selects the container template and keeps rows out of the child HTML. It must be true before a
   * row arrives through addChild for that row to be held only in the field.
   */
  private boolean container;
  
  public ThemeTreeItem(Element node, XulComponent parent, XulDomContainer  domContainer, String tagName) {
    super(tagName);
    setManagedObject("empty");
  }
  
  /**
   * The DOM element is created before the row is added as a child, and the row is also recorded in
   * the field.
   */
  public ThemeTreeItem(XulTreeRow row) throws XulException {
    super("treeitem");
    this.element = DocumentFactory.createElement("treeitem", this);
    super.addChild(row);
    this.row = (ThemeTreeRow) row;
    setManagedObject("empty");
  }
  
  public ThemeTreeItem(XulTreeChildren kids) {
    super("treeitem");
    setManagedObject("empty");
  }
  
  @Override
  public void addChild(Element e) {
    // A container item keeps the row only in the field, so the row never joins the child list
    // through this path.
    if(container && e instanceof ThemeTreeRow){
      this.row = (ThemeTreeRow) e;
    } else {
      super.addChild(e);  
    }
  }
  
  @Override
  public String getType(){
    // Example: an item with no type under a parent typed "folder" returns "folder"; with neither
    // set, it returns null.
    if(StringUtils.isNotEmpty(super.getType())){
      return super.getType();
    } else if(StringUtils.isNotEmpty( ((ThemeElement)getParent()).getType()) ){
      return ((ThemeElement)getParent()).getType();
    }
    return null;
  }
  
  @Override
  protected String getTemplate() throws IOException {
    // A container looks up the tag plus "-container", for example "treeitem-container" for a
    // treeitem tag.
    if(container){
      return getThemeLoader().getResourceString( getXulTag() + "-container", getType(), "html" );
    } else {
      return getThemeLoader().getResourceString( getXulTag(), getType(), "html" );
    }
  }
  
  @Override
  protected void getHtmlFromChildren(StringBuilder sb){

    // Writing the row first puts its HTML ahead of every other child's. The loop below skips it by
    // identity so it is not written twice.
    if(this.row != null && !container) {
      row.setThemeLoader(getThemeLoader());
      row.getHtml(sb);
    }
    
    for(XulComponent child : getChildNodes()){
      if(child instanceof ThemeElement){
        ThemeElement e = (ThemeElement) child;
        // The row in the field was rendered above. Container items skip rows here, so their label
        // and id reach the output only through replaceProperties.
        if(e == row || container && e instanceof ThemeTreeRow){
          continue;
        }
        e.setThemeLoader(getThemeLoader());
        e.getHtml(sb);
      }
    }
  }
  
  @Override
  protected String replaceProperties(String template){
    // Reads only the first cell of the row field, so the row must be set and start with a
    // ThemeTreeCell. A null label or id becomes an empty string.
    List<XulComponent> cells = this.row.getChildNodes();
    String label = ((ThemeTreeCell)cells.get(0)).getLabel();
    String id = ((ThemeTreeCell)cells.get(0)).getId();
    return template.replace("{label}", label != null ? label : "")
        .replace("{id}", id != null ? id : "");
  }
  
  public XulTreeRow getRow() {
    return row;
  }

  /**
   * Delegates to the enclosing ThemeTreeChildren; any other parent, or none, yields null.
   */
  public XulTree getTree() {
    return (getParent() instanceof ThemeTreeChildren) ? ((ThemeTreeChildren) getParent()).getTree() : null;
  }

  public boolean isContainer() {
    return container;
  }

  public boolean isEmpty() {
    return false;
  }

  public boolean isHierarchical() {
    return false;
  }

  public void remove() {
    
  }

  @Override
  public void setContainer(boolean container) {
    this.container = container;
  }

  public void setEmpty(boolean empty) {
    
  }

  /**
   * Unlike addChild, this always puts the row in the child list, even for a container item, where
   * getHtmlFromChildren then skips it.
   */
  public void setRow(XulTreeRow row) {
    this.row = (ThemeTreeRow)row;
    super.addChild(row);
  }

  public String getImage() {
    return null;
  }

  public void setImage(String image) {
    
  }

  public boolean isExpanded() {
    return false;
  }

  public void setExpanded(boolean expanded) {
    
  }

  public Object getBoundObject() {
    return null;
  }

  public void setBoundObject(Object obj) {
    
  }

  public String getClassname() {
    return null;
  }

  public void setClassname(String className) {
    
  }

}
