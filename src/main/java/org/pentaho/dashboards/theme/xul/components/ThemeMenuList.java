/*
 * Gives a XUL menu list a place in the theme container tree without keeping any list state: each
 * XulMenuList method here is empty or returns a fixed value. Rendering is inherited from
 * AbstractThemeContainer.
 */
package org.pentaho.dashboards.theme.xul.components;

import java.io.Serializable;
import java.util.Collection;

import org.pentaho.dashboards.theme.xul.AbstractThemeContainer;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.XulDomException;
import org.pentaho.ui.xul.components.XulMenuList;
import org.pentaho.ui.xul.dom.Element;

public class ThemeMenuList extends AbstractThemeContainer implements Serializable, XulMenuList {

  private static final long serialVersionUID = 6180018091166624722L;

  // ~ Constructors ====================================================================================================

  public ThemeMenuList(final Element self, final XulComponent parent, final XulDomContainer container, final String tag) {
    super(tag);
  }

  public ThemeMenuList(final String tag) {
    super(tag);
  }

  public String getBinding() {
    // The getters return fixed values whatever setters were called before: a null binding, null
    // elements, index 0, a null selected item and a null value.
    return null;
  }

  public Collection getElements() {
    return null;
  }

  public int getSelectedIndex() {
    return 0;
  }

  public String getSelectedItem() {
    return null;
  }

  /**
   * This method and the setters below discard their arguments, so, for example,
   * setSelectedIndex(3) followed by getSelectedIndex() still yields 0.
   */
  public void replaceAllItems(final Collection items) throws XulDomException {

  }

  public void setBinding(final String binding) {

  }

  public void setElements(final Collection elements) {

  }

  public void setOncommand(final String command) {

  }

  public void setSelectedIndex(final int index) {

  }

  public void setSelectedItem(final Object item) {

  }

  public void setEditable(final boolean editable) {

  }

  public boolean getEditable() {
    // Always false, even after setEditable(true).
    return false;
  }

  public String getValue() {
    return null;
  }

  public void setValue(final String value) {

  }
}
