/*
 * Represents one tree cell as a themed container that holds a label and an arbitrary value. The
 * label is substituted into the cell's HTML template. Its type comes from its own setting or else
 * from its parent's. The editing, source and selection members keep nothing.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.pentaho.dashboards.theme.xul.AbstractThemeContainer;
import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.components.XulTreeCell;
import org.pentaho.ui.xul.containers.XulTreeRow;
import org.pentaho.ui.xul.dom.Element;

public class ThemeTreeCell extends AbstractThemeContainer implements Serializable, XulTreeCell{

  private static final long serialVersionUID = 8837309774788788447L;
	private String label;
	private Object value = null;

	/**
	 * The element, parent and container arguments are not kept; only the tag name is passed up.
	 */
	public ThemeTreeCell(Element ele, XulComponent parent,
			XulDomContainer container, String tagName) {
	  
	  super(tagName);
	  setManagedObject(label);
	}

	/**
	 * Builds a cell with the fixed tag name "treecell"; the container argument is unused.
	 */
	public ThemeTreeCell(XulComponent container) {
		super("treecell");
	  setManagedObject(label);
	}
	
  /**
   * Uses its own type when it is non-empty, otherwise the parent's non-empty type, otherwise null.
   * The parent must be a ThemeElement for the cast to succeed.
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
  
  @Override
  protected String replaceProperties(String html) {
    // A null label renders as an empty string; for example, "<td>{label}</td>" with label "42"
    // becomes "<td>42</td>".
    html = html.replace("{label}", getLabel() != null ? getLabel() : "");
    return html;
  }  

	public void setSelectedIndex(int index) {

	}

	public String getLabel() {
		return label;
	}

	public String getSrc() {
		return null;
	}

	/**
	 * Returns exactly what setValue stored, starting as null.
	 */
	public Object getValue() {
		return value;
	}

	public boolean isEditable() {
		return false;
	}

	public void setEditable(boolean editable) {

	}

	public void setLabel(String text) {
		label = text;
	}

	public void setSrc(String src) {

	}

	public void setValue(Object newValue) {
		value = newValue;
	}

	public void setTreeRowParent(XulTreeRow treeRow) {

	}

	/**
	 * Always -1, since setSelectedIndex keeps no index.
	 */
	public int getSelectedIndex(){
		return -1;
	}
}
