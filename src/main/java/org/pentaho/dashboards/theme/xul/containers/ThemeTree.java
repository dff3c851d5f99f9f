/*
 * Represents a tree as a themed container that sorts incoming children: a column set is stored in
 * its own field, child lists go into the inherited child list, and anything else is dropped. The
 * root children and command are stored values. getRows counts through the root children, so
 * setRootChildren must run before it. Selection, editing, expansion, data binding and row editing
 * members keep no state and return null, false or nothing, so this type serves rendering and
 * structure rather than interaction.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;
import java.util.Collection;

import org.pentaho.dashboards.theme.xul.AbstractThemeContainer;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.containers.XulTree;
import org.pentaho.ui.xul.containers.XulTreeChildren;
import org.pentaho.ui.xul.containers.XulTreeCols;
import org.pentaho.ui.xul.containers.XulTreeItem;
import org.pentaho.ui.xul.containers.XulTreeRow;
import org.pentaho.ui.xul.dom.Element;
import org.pentaho.ui.xul.util.TreeCellEditor;
import org.pentaho.ui.xul.util.TreeCellRenderer;

public class ThemeTree extends AbstractThemeContainer implements Serializable, XulTree {

  private static final long serialVersionUID = 5219433634935338395L;

	/**
	 * Set only by setRootChildren; addChild does not fill it in, even when it receives a children
	 * element.
	 */
	private XulTreeChildren rootChildren;
	
	private String command;
	
	/**
	 * Filled either when a ThemeTreeCols child is added or by setColumns, whichever happens last.
	 */
	private XulTreeCols columns;
	
	  public ThemeTree(Element ele, XulComponent parent, XulDomContainer container, String tagName) {
	    super(tagName);
	  }
	  
	  /**
	   * Columns are kept outside the child list, so they are not part of the children the
	   * superclass holds; children of any other type are silently ignored.
	   */
	  @Override
	  public void addChild(Element child){
	    if(child instanceof ThemeTreeCols){
	      columns = (ThemeTreeCols) child;
	    } else if(child instanceof ThemeTreeChildren){
	      super.addChild(child);
	    }
	  }

	public void addTreeRow(XulTreeRow row) {
	  
	}

	public void clearSelection() {

	}

	/**
	 * Always null, and setActiveCellCoordinates stores nothing, so no cell is ever reported as
	 * active.
	 */
	public int[] getActiveCellCoordinates() {
		return null;
	}

	@Override
  public XulTreeCols getColumns() {
    return columns;
  }

	/**
	 * Data and element collections are not held: getData and getElements return null, and setData
	 * and setElements discard their input.
	 */
	public Object getData() {
		return null;
	}

	public <T> Collection<T> getElements() {
		return null;
	}

	public String getOnedit() {
		return null;
	}

	public String getOnselect() {
		return null;
	}

	@Override
  public XulTreeChildren getRootChildren() {
    return rootChildren;
  }

	/**
	 * Delegates to the root children's item count; while rootChildren is still null this throws,
	 * so setRootChildren has to be called first.
	 */
	@Override
  public int getRows() {
    return rootChildren.getItemCount();
  }

	/**
	 * Selection is not tracked: selected rows and items come back null whatever setSelectedRows or
	 * setSelectedItems received.
	 */
	public int[] getSelectedRows() {
		return null;
	}

	public int[] getAbsoluteSelectedRows() {
		return null;
	}
	
	public String getSeltype() {
		return null;
	}

	public Object[][] getValues() {
		return null;
	}

	public boolean isEditable() {
		return false;
	}

	public boolean isEnableColumnDrag() {
		return false;
	}

	public boolean isHierarchical() {
		return false;
	}

	public void removeTreeRows(int[] rows) {

	}

	public void setActiveCellCoordinates(int row, int column) {

	}

	@Override
  public void setColumns(XulTreeCols columns) {
    this.columns = columns;
  }

	public void setData(Object data) {

	}

	public void setEditable(boolean editable) {

	}

	public <T> void setElements(Collection<T> elements) {

	}

	public void setEnableColumnDrag(boolean enable) {

	}

	public void setOnedit(String onedit) {

	}

	public void setOnselect(String onselect) {

	}

	public void setRootChildren(XulTreeChildren children) {
		rootChildren = children;
	}

	public void setRows(int rows) {

	}

	public void setSelectedRows(int[] rows) {

	}

	public void setSeltype(String seltype) {

	}

	/**
	 * Does nothing, so the update calls that ThemeTreeChildren makes after removing items have no
	 * visible effect on this tree.
	 */
	public void update() {
	}

	public Object getSelectedItem() {
		return null;
	}

	public void registerCellEditor(String name, TreeCellEditor editor) {

	}

	public void registerCellRenderer(String name, TreeCellRenderer renderer) {
	}

	public void collapseAll(){
		
	}

	public void expandAll(){
		
	}

	public <T> Collection<T> getSelectedItems() {
		return null;
	}

	public void setBoundObjectExpanded(Object boundObject, boolean expanded) {
		

    }

	public <T> void setSelectedItems(Collection<T> selection) {
		
		
    }

	public void setTreeItemExpanded(XulTreeItem item, boolean expanded) {
    }

	public boolean isHiddenrootnode(){
		return false;
	}


	public void setHiddenrootnode(boolean hidden) {
	}

	/**
	 * Stored unchanged by setCommand and returned as given; this and the columns and root children
	 * are the only settings this type keeps.
	 */
	@Override
  public String getCommand() {
    return command;
  }

	@Override
  public void setCommand(String command) {
    this.command = command;
  }

  /**
   * Each of these flag getters returns false, and the matching setters ignore their value.
   */
  public boolean isPreserveexpandedstate() {
    return false;
  }

  public void setPreserveexpandedstate(boolean val) {
  }

  public boolean isSortable() {
    return false;
  }

  public void setSortable(boolean val) {

  }

  public boolean isTreeLines() {
    return false;
  }

  public void setTreeLines(boolean val) {
  }

  public void setNewitembinding(String val){
    
  }
  
  public String getNewitembinding(){
    return null;
  }

  public void setAutocreatenewrows(boolean val){
    
  }
  
  public boolean getAutocreatenewrows(){
    return false;
  }

  @Override
  public boolean isPreserveselection() {
    return false;
  }

  @Override
  public void setPreserveselection(boolean preserve) {
  } 
  
  
  }
