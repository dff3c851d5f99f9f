/*
 * Represents one tab as a themed element and fills in its HTML template from its own label and
 * from the id of the component two levels above it. Its onclick, disabled and label values are
 * plain stored properties that nothing else here reads, apart from replaceProperties using the
 * label.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;

import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.components.XulTab;
import org.pentaho.ui.xul.dom.Element;

public class ThemeTab extends ThemeElement implements Serializable, XulTab {

  private static final long serialVersionUID = 1050706539957384749L;

  private String onclick;
  private boolean disabled = false;
  private String label;
  
  /**
   * Only the tag name reaches the superclass; the element, parent and container arguments are not
   * kept.
   */
  public ThemeTab(Element ele, XulComponent parent, XulDomContainer container, String tagName) {
    super(tagName);
  }

  @Override
  protected String replaceProperties(String html) {
    // A null label becomes an empty string, so a template such as "<li>{label}</li>" with label
    // "Sales" renders "<li>Sales</li>", and with no label renders "<li></li>".
    html = html.replace("{label}", getLabel() != null ? getLabel() : "");
    // The grandparent must exist, or the chained getParent calls throw; a null id is written as an
    // empty string.
    html = html.replace("{tabsetid}", getParent().getParent().getId()!=null? getParent().getParent().getId(): "");
    return html;
  }
    
  public void setOnclick(String onclick) {
    this.onclick = onclick;
  }

  public String getOnclick() {
    return onclick;
  }
 
  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }

  public boolean isDisabled() {
    return disabled;
  }
  
  public void setLabel(String label) {
    this.label = label;
  }
  
  public String getLabel() {
    return label;
  }
}
