// Stand-in for the XUL toolkit's GWT tree: a GWT FlexTable, a header row of the treecols' labels,
// then one row a bound element (elements) or a row added by code. A bound column shows the
// element's property named by its binding attribute; a checkbox column, or an editable one, also
// writes the property back. A click on a row selects it; selectedRows fires on each change.
package org.pentaho.ui.xul.gwt.tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable.Cell;
import com.google.gwt.user.client.ui.TextBox;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.components.XulTreeCell;
import org.pentaho.ui.xul.components.XulTreeCol;
import org.pentaho.ui.xul.containers.XulTree;
import org.pentaho.ui.xul.containers.XulTreeChildren;
import org.pentaho.ui.xul.containers.XulTreeCols;
import org.pentaho.ui.xul.containers.XulTreeRow;
import org.pentaho.ui.xul.dom.Element;
import org.pentaho.ui.xul.gwt.BeanAccessor;
import org.pentaho.ui.xul.gwt.GwtXulComponent;
import org.pentaho.ui.xul.stereotype.Bindable;
import org.pentaho.ui.xul.util.ColumnType;

public class GwtTree extends GwtXulComponent implements XulTree {

  private final FlexTable table;
  private final Children rootChildren = new Children();
  private XulTreeCols columns;
  private Collection<?> elements;
  private int[] selectedRows = new int[0];

  public GwtTree() {
    super("tree", new FlexTable()); //$NON-NLS-1$
    table = (FlexTable) widget;
    table.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        Cell cell = table.getCellForEvent(event);
        if (cell != null && cell.getRowIndex() > 0) {
          setSelectedRows(new int[] { cell.getRowIndex() - 1 });
        }
      }
    });
  }

  @Override
  public void addChildAt(Element child, int index) {
    super.addChildAt(child, index);
    if (child instanceof XulTreeCols) {
      columns = (XulTreeCols) child;
      redraw();
    }
  }

  private void redraw() {
    table.removeAllRows();
    List<XulComponent> cols = columns == null ? new ArrayList<XulComponent>() : columns.getChildNodes();
    for (int j = 0; j < cols.size(); j++) {
      table.setText(0, j, cols.get(j).getAttributeValue("label")); //$NON-NLS-1$
    }
    int row = 1;
    if (elements != null) {
      for (Object element : elements) {
        for (int j = 0; j < cols.size(); j++) {
          cell(row, j, (Col) cols.get(j), element);
        }
        row++;
      }
    } else {
      for (XulComponent treeRow : rootChildren.getChildNodes()) {
        List<String> cells = ((Row) treeRow).cells;
        for (int j = 0; j < cells.size(); j++) {
          table.setText(row, j, cells.get(j));
        }
        row++;
      }
    }
    for (int i = 1; i < row; i++) {
      table.getRowFormatter().setStyleName(i, contains(selectedRows, i - 1) ? "selected" : ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  private void cell(int row, int column, Col col, final Object element) {
    final String property = col.getAttributeValue("binding"); //$NON-NLS-1$
    Object value = BeanAccessor.INSTANCE.get(element, property);
    if (col.getColumnType() == ColumnType.CHECKBOX) {
      CheckBox box = new CheckBox();
      box.setValue(Boolean.TRUE.equals(value));
      box.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
        public void onValueChange(ValueChangeEvent<Boolean> event) {
          BeanAccessor.INSTANCE.set(element, property, event.getValue());
        }
      });
      table.setWidget(row, column, box);
    } else if ("true".equals(col.getAttributeValue("editable"))) { //$NON-NLS-1$ //$NON-NLS-2$
      TextBox box = new TextBox();
      box.setText(value == null ? "" : String.valueOf(value)); //$NON-NLS-1$
      box.addValueChangeHandler(new ValueChangeHandler<String>() {
        public void onValueChange(ValueChangeEvent<String> event) {
          BeanAccessor.INSTANCE.set(element, property, event.getValue());
        }
      });
      table.setWidget(row, column, box);
    } else {
      table.setText(row, column, value == null ? "" : String.valueOf(value)); //$NON-NLS-1$
    }
  }

  private static boolean contains(int[] rows, int row) {
    for (int r : rows) {
      if (r == row) {
        return true;
      }
    }
    return false;
  }

  @Bindable
  public Collection<?> getElements() {
    return elements;
  }

  @Bindable
  public void setElements(Collection<?> elements) {
    this.elements = elements;
    redraw();
  }

  @Bindable
  public int[] getSelectedRows() {
    return selectedRows;
  }

  @Bindable
  public void setSelectedRows(int[] rows) {
    int[] old = selectedRows;
    selectedRows = rows == null ? new int[0] : rows;
    redraw();
    firePropertyChange("selectedRows", old, selectedRows); //$NON-NLS-1$
  }

  public void addTreeRow(XulTreeRow row) {
    rootChildren.addChild(row);
    redraw();
  }

  public XulTreeCols getColumns() {
    return columns;
  }

  public void setColumns(XulTreeCols columns) {
    this.columns = columns;
    redraw();
  }

  public XulTreeChildren getRootChildren() {
    return rootChildren;
  }

  public int getRows() {
    return table.getRowCount() - 1;
  }

  public String getCommand() {
    return getAttributeValue("command"); //$NON-NLS-1$
  }

  public void setCommand(String command) {
    setAttribute("command", command); //$NON-NLS-1$
  }

  public boolean isPreserveselection() {
    return "true".equals(getAttributeValue("preserveselection")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void setPreserveselection(boolean preserve) {
    setAttribute("preserveselection", String.valueOf(preserve)); //$NON-NLS-1$
  }

  public void update() {
    redraw();
  }

  /** The rows added by code. */
  private class Children extends GwtXulComponent implements XulTreeChildren {

    Children() {
      super("treechildren", null); //$NON-NLS-1$
    }

    public int getItemCount() {
      return getChildNodes().size();
    }

    public XulTreeRow addNewRow() throws XulException {
      Row row = new Row();
      addTreeRow(row);
      return row;
    }

    public void removeAll() {
      getChildNodes().clear();
      redraw();
    }
  }

  /** A row of texts, one a column; the document creates it for the tag treerow. */
  public static class Row extends GwtXulComponent implements XulTreeRow {

    private final List<String> cells = new ArrayList<String>();

    public Row() {
      super("treerow", null); //$NON-NLS-1$
    }

    public void addCell(XulTreeCell cell) {
      cells.add(cell.getAttributeValue("label")); //$NON-NLS-1$
    }

    public void addCellText(int column, String text) {
      while (cells.size() <= column) {
        cells.add(""); //$NON-NLS-1$
      }
      cells.set(column, text);
    }
  }

  /** The tag treecols. */
  public static class Cols extends GwtXulComponent implements XulTreeCols {

    public Cols() {
      super("treecols", null); //$NON-NLS-1$
    }

    public XulTreeCol getColumn(int index) {
      return (XulTreeCol) getChildNodes().get(index);
    }
  }

  /** The tag treecol: label, binding, type (text or checkbox) and editable. */
  public static class Col extends GwtXulComponent implements XulTreeCol {

    public Col() {
      super("treecol", null); //$NON-NLS-1$
    }

    public ColumnType getColumnType() {
      return "checkbox".equals(getAttributeValue("type")) ? ColumnType.CHECKBOX : ColumnType.TEXT; //$NON-NLS-1$ //$NON-NLS-2$
    }
  }
}
