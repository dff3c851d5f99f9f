/*
 * Holds the items of a tree or of a tree item. It keeps them in its own list alongside the
 * inherited child list and renders only those items. addItem, addNewRow and addComponent each put
 * an item into both lists, and the removal methods take it out of both. After a removal, the
 * owning tree is found either directly or through the parent item, and update is called on it.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.pentaho.dashboards.theme.xul.AbstractThemeContainer;
import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.containers.XulTree;
import org.pentaho.ui.xul.containers.XulTreeChildren;
import org.pentaho.ui.xul.containers.XulTreeItem;
import org.pentaho.ui.xul.containers.XulTreeRow;
import org.pentaho.ui.xul.dom.Element;

public class ThemeTreeChildren extends AbstractThemeContainer implements
		Serializable, XulTreeChildren {

  private static final long serialVersionUID = 233802719137106520L;

  /**
   * Exactly one of tree and treeItem is set by the constructor, depending on the parent's type.
   */
  XulTree tree;
	ThemeTreeItem treeItem;
	/**
	 * Mirrors the item children in insertion order; getItem, getItemCount and rendering read this
	 * list, not the inherited children.
	 */
	List<XulTreeItem> items;

	  public ThemeTreeChildren(Element ele, XulComponent parent, XulDomContainer container, String tagName) {
	    super(tagName);
	    if(parent instanceof XulTree){
	      tree = (XulTree) parent;
	    } else {
	      // Any parent that is not a tree is cast to ThemeTreeItem, so another parent type throws
	      // ClassCastException.
	      treeItem = (ThemeTreeItem) parent;
	    }
	    items = new ArrayList<XulTreeItem>();
	    setManagedObject("empty");
	  }
	  
  /**
   * Falls back from its own non-empty type to the parent's, then to null; the parent must be a
   * ThemeElement.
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
   * Replaces the inherited child rendering: each ThemeElement item is given this container's theme
   * loader before it appends its HTML, and items of other types are skipped.
   */
  @Override
  protected void getHtmlFromChildren(StringBuilder buffer){
    for(XulTreeItem item: items){
      if(item instanceof ThemeElement){
        ThemeElement e = (ThemeElement) item;
        e.setThemeLoader(getThemeLoader());
        e.getHtml(buffer);
      }
    }
  }

	public void addItem(XulTreeItem item) {
	  items.add(item);
	  addChild(item);
	}

	/**
	 * Creates an item parented to this container, attaches a new row to it, records the item in
	 * both lists, and returns the row rather than the item.
	 */
	public XulTreeRow addNewRow() {
		ThemeTreeItem item = new ThemeTreeItem(this);
		item.setRow(new ThemeTreeRow(item));
		items.add(item);
		
		addChild(item);
		return item.getRow();
	}

	public XulTreeItem getItem(int index) {
	  // Returns null when the index is at or past the end; for example, with 3 items getItem(3) is
	  // null. A negative index still throws from the list.
	  return items.size() > index? items.get(index): null;
	}

	public XulTree getTree() {
	  // Walks up through the parent item when there is no direct tree, so nested children reach
	  // the same tree; null if neither is set.
	  if(tree != null){
      return tree;
    } else if(treeItem != null) {
      return treeItem.getTree();
    }
    return null;
	}

	public boolean isAlternatingbackground() {
		return false;
	}

	public boolean isHierarchical() {
		return false;
	}

	public int getItemCount() {
	  if(items == null){
	    return 0;
	  }
		return items.size();
	}

	/**
	 * Removes from the front without per-item updates, then updates the tree once.
	 */
	public void removeAll() {
		// Always removes index 0, so the loop ends once the list is empty; each call skips the
		// update, and the single update afterwards covers all removals.
		while (items.size()>0){
			removeItem(0, false);
		}
		getTree().update();
	}

	public void removeItem(XulTreeItem item) {
		items.remove(item);
		super.removeChild(item);
		getTree().update();
	}

	public void removeItem(int index, boolean update) {
	  // The child is removed first, while the index still points at it in the list; reversing the
	  // two lines would remove the wrong child.
	  super.removeChild(items.get(index));
		items.remove(index);
		if (update) {
			// should only be called on last remove
			getTree().update();
		}
	}

	public void removeItem(int index) {
		removeItem(index, true);
	}

	public void setAlternatingbackground(boolean alternating) {

	}
	
  /**
   * Items added through this path also go into the item list; a component that is not a
   * XulTreeItem fails the cast after it has already been added as a child.
   */
  @Override
  public void addComponent(XulComponent component){
    super.addComponent(component);
    items.add((XulTreeItem) component);
  }

}
