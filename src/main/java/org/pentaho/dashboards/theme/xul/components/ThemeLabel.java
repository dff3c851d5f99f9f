/*
 * Renders a XUL label as HTML. Its text comes from the value field, and its styling comes from
 * element attributes read at render time. getTemplate suppresses all output when the hidden
 * attribute is exactly "true". Otherwise replaceProperties turns each present style property into
 * an inline CSS declaration and each absent one into an empty string.
 */
package org.pentaho.dashboards.theme.xul.components;

import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.components.XulLabel;
import org.pentaho.ui.xul.dom.Element;

public class ThemeLabel extends ThemeElement implements Serializable, XulLabel {

  private static final long serialVersionUID = 6714310891353921588L;

  private String value;

  private boolean disabled;

  public ThemeLabel(final Element self, final XulComponent parent, final XulDomContainer container, final String tag) {
    // Only the tag reaches the superclass; the other arguments are discarded.
    super(tag);
  }

  /*
   * (non-Javadoc)
   * @see org.pentaho.ui.xul.components.XulLabel#setValue(java.lang.String)
   */
  public void setValue(final String value) {
    this.value = value;
  }

  /*
   * (non-Javadoc)
   * @see org.pentaho.ui.xul.components.XulLabel#getValue()
   */
  public String getValue() {
    return value;
  }

  public boolean isDisabled() {
    return disabled;
  }

  public void setDisabled(final boolean disabled) {
    this.disabled = disabled;

  }

  @Override
  protected String getTemplate() throws IOException {
    // The comparison is exact and case-sensitive, so "TRUE" or " true" still render; an empty
    // template leaves nothing to substitute.
    if ("true".equals(getAttributeValue("hidden"))) {
      return "";
    }
    return super.getTemplate();
  }

  @Override
  protected String replaceProperties(final String template) {
    // Each style placeholder becomes a whole declaration ending in "; " or disappears. For
    // example, style="{size}{color}" with size 2 and color red gives style="font-size:2em;
    // color:red; ". Width and height treat -1 as absent, and the other properties treat null as
    // absent.
    return template.replace("{label}", (getValue() != null) ? getValue() : "").replace("{size}", (getSize() != null) ? "font-size:" + Integer.toString(getSize()) + "em; " : "")
        .replace("{color}", (getColor() != null) ? "color:" + getColor() + "; " : "").replace("{top}", (getTop() != null) ? "top:" + Integer.toString(getTop()) + "px; " : "").replace(
            "{left}", (getLeft() != null) ? "left:" + Integer.toString(getLeft()) + "px; " : "").replace("{width}", (getWidth() != -1) ? "width:" + Integer.toString(getWidth()) + "px; " : "")
        .replace("{height}", (getHeight() != -1) ? "height:" + Integer.toString(getHeight()) + "px; " : "").replace("{zindex}", (getZIndex() != null) ? "z-index:" + Integer.toString(getZIndex()) + "; " : "")
        .replace("{background}", (getBackground() != null) ? "background:" + getBackground() + "; " : "");
  }

  public String getColor() {
    return getAttributeValue("color");
  }

  public Integer getSize() {
    String size = getAttributeValue("size");
    // A missing or empty attribute gives null, so {size} is dropped. Non-numeric text throws
    // NumberFormatException during rendering.
    return StringUtils.isEmpty(size) ? null : Integer.parseInt(size);
  }
}
