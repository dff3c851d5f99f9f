/*
 * Describes a tree column by storing its label, column type, editable flag, binding and tooltip
 * binding. The type set through setType becomes a ColumnType, separate from the inherited type
 * that getType reads. The binding string is parsed into inline expressions on request. The sizing,
 * sorting, visibility, image and most other binding members keep nothing and return null, false or
 * 0.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.binding.BindingUtil;
import org.pentaho.ui.xul.binding.InlineBindingExpression;
import org.pentaho.ui.xul.components.XulTreeCol;
import org.pentaho.ui.xul.dom.Element;
import org.pentaho.ui.xul.util.ColumnType;

public class ThemeTreeCol extends ThemeElement implements Serializable, XulTreeCol {

  private static final long serialVersionUID = 5748957541826149973L;

	private String label;
	
	/**
	 * Starts as TEXT and changes only through setType.
	 */
	private ColumnType columnType = ColumnType.TEXT;
	
	private boolean editable = false;
	
	/**
	 * Raw binding text, parsed fresh by getBindingExpressions on every call.
	 */
	private String binding;
	
	private String tooltipbinding;

	  /**
	   * Only the tag name is passed to the superclass; the other arguments are not kept.
	   */
	  public ThemeTreeCol(Element ele, XulComponent parent, XulDomContainer container, String tagName) {
	    super(tagName);
		setManagedObject("empty");

	  }
	  
  /**
   * Reads the inherited type, not columnType: setType below does not pass its value to the
   * superclass. Falls back to the parent's non-empty type and then null, with the parent cast to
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

	public void autoSize() {

	}
	
  @Override
  public ColumnType getColumnType() {
    return columnType;
  }

	public String getLabel() {
		return label;
	}

	public String getSortDirection() {
		return null;
	}

	public String getSrc() {
		return null;
	}

	/**
	 * Always 0, because setWidth discards its argument.
	 */
	public int getWidth() {
		return 0;
	}

	/**
	 * The only boolean setting stored here; fixed, hidden, primary and sortActive always read
	 * false.
	 */
	public boolean isEditable() {
		return editable;
	}

	public boolean isFixed() {
		return false;
	}

	public boolean isHidden() {
		return false;
	}

	public boolean isPrimary() {
		return false;
	}

	public boolean isSortActive() {
		return false;
	}

	public void setEditable(boolean edit) {
		editable = edit;
	}

	public void setFixed(boolean fixed) {

	}

	public void setHidden(boolean hidden) {

	}

	public void setLabel(String text) {
		label = text;
	}

	public void setPrimary(boolean primary) {

	}

	public void setSortActive(boolean active) {

	}

	public void setSortDirection(String direction) {

	}

	public void setSrc(String src) {

	}

	@Override
  public void setType(String type) {
    // Upper-cases the name before the enum lookup, so "text" maps to TEXT. A name with no matching
    // constant throws IllegalArgumentException, and a null type throws NullPointerException.
    columnType = ColumnType.valueOf(type.toUpperCase());
  }

	public void setWidth(int width) {

	}

  public String getCustomclass() {
    return null;
  }

  public void setCustomclass(String customClass) {

  }

  public String getCustomeditor() {
    return null;
  }

  public void setCustomeditor(String editor) {

  }
  
  /**
   * Delegates parsing of the stored binding text to BindingUtil each time, so a later setBinding
   * is reflected immediately.
   */
  public List<InlineBindingExpression> getBindingExpressions() {
    return BindingUtil.getBindingExpressions(binding);
  }
  
  public void setBinding(String binding) {
    this.binding = binding;
  }
  
  public String getBinding() {
    return binding;
  }
  
  /**
   * These binding getters return null, and their setters ignore the value passed in.
   */
  public String getChildrenbinding() {
    return null;
  }

  public String getCombobinding() {
    return null;
  }

  public void setChildrenbinding(String bind) {
  }

  public void setCombobinding(String bind) {
  }
  
  public void setColumntypebinding(String bind) {
  }

  public String getColumntypebinding() {
    return null;
  }
  
  public String getDisabledbinding() {
    return null;
  }
  
  public void setDisabledbinding(String bind) {
  }
  
  public String getImagebinding() {
    return null;
  }

  public void setImagebinding(String image) {
  }

  public String getImage() {
    return null;
  }

  public void setImage(String image) {
  }
  
  public String getExpandedbinding() {
    return null;
  }

  public void setExpandedbinding(String bind) {
  }
  
  /**
   * Stored by setTooltipbinding and returned unchanged; it is not parsed the way binding is.
   */
  public String getTooltipbinding() {
    return tooltipbinding ;
  }

  public void setTooltipbinding(String bind) {
    this.tooltipbinding = bind;
  }
  
  public String getComparatorbinding() {
    return null;
  }

  public void setComparatorbinding(String bind) {
  }
  
  public String getClassnameBinding() {
    return null;
  }

  public void setClassnameBinding(String bind) {
  }

}
