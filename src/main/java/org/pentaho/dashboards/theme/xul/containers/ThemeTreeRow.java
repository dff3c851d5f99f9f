/*
 * Holds the cells of one tree row and fills them from text by column index. Whether the text goes
 * to a cell's value or its label depends on the column type the owning tree declares. The tree is
 * found by walking up three parents and is cached, and the row's type falls back to its parent's.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.pentaho.dashboards.theme.xul.AbstractThemeContainer;
import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.components.XulTreeCell;
import org.pentaho.ui.xul.containers.XulTree;
import org.pentaho.ui.xul.components.XulTreeCol;
import org.pentaho.ui.xul.containers.XulTreeItem;
import org.pentaho.ui.xul.containers.XulTreeRow;
import org.pentaho.ui.xul.dom.Element;

public class ThemeTreeRow extends AbstractThemeContainer implements Serializable, XulTreeRow {
  private static final long serialVersionUID = 8772470328986783208L;
  XulTreeItem parentTreeItem;
  private XulTree tree;
  
  public ThemeTreeRow(Element node, XulComponent parent, XulDomContainer  domContainer, String tagName){
    super(tagName);
    setManagedObject("empty");
  }
  
  public ThemeTreeRow(XulComponent item) {
    super("treerow");
    setManagedObject("empty");
  }
  
  @Override
  public void addCell(XulTreeCell cell) {
    super.addChild(cell);
  }

  /**
   * The walk assumes a row inside an item, inside tree children, inside a ThemeTree. The result is
   * cached in the tree field after the first call.
   */
  private XulTree getTree(){
    if(tree == null){
      // Get all the way back to the tree.
      tree = (ThemeTree) getParent().getParent().getParent();
    }
    return tree;   
  }
  
  @Override
  public String getType(){
    if(StringUtils.isNotEmpty(super.getType())){
      return super.getType();
    } else if(StringUtils.isNotEmpty( ((ThemeElement)getParent()).getType()) ){
      return ((ThemeElement)getParent()).getType();
    }
    return null;
  }
  

  @Override
  public void addCellText(int column, String text) {
    ThemeTreeCell cell = null;
    // An existing cell at that index is reused; otherwise a new cell is appended at the end. So
    // with two cells, column 5 writes to the third cell, while the column lookup below still uses
    // index 5.
    if(column < getChildNodes().size()){
      cell = (ThemeTreeCell) getChildNodes().get(column);
    } else {
      cell = new ThemeTreeCell(this);
      
      addCell(cell);
    }
    
    // see if we have a column definition which can hint our rendered column type (xul attribute)
    XulTreeCol col = getTree().getColumns().getColumn(column);
    // Checkbox and combobox columns store the text as the cell's value; every other column type
    // shows it as the label.
    switch(col.getColumnType()){
      case CHECKBOX:
      case COMBOBOX:
        cell.setValue(text);
        break;
      default:
        cell.setLabel(text);
        break;
    }
    layout();
  }
  
  public void makeCellEditable(int column) {
    
  }
  
  public XulTreeCell getCell(int column) {
    // An index at or past the cell count gives null rather than creating a cell.
    if(column < getChildNodes().size()){
      return (ThemeTreeCell) getChildNodes().get(column);
    }
    return null;
  }
  

  public int getSelectedColumnIndex() {
    return  0;
  }


  public void remove() {
    
  }

  public void setParentTreeItem(XulTreeItem item) {
    
  }

}
