/*
 * Renders a positioned box. Left, top, title and color are read from element attributes on each
 * call, and collapsed is held in a field. replaceProperties fills the HTML template, defaulting a
 * missing left or top to 0 and a missing z-index to 100. jsonProperties adds the same values to
 * the object built by ThemeContainer.addToJson, skipping absent ones, while collapsed and title
 * are always written. {width} is filled only when the parent is a ThemeHBox and no non-zero
 * z-index is set.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.pentaho.platform.util.JsonObject;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.containers.XulBox;
import org.pentaho.ui.xul.dom.Element;

public class ThemeBox extends ThemeContainer implements Serializable, XulBox {
  private static final long serialVersionUID = -6105431243294100396L;
  private boolean collapsed;

  public ThemeBox(final Element self, final XulComponent parent, final XulDomContainer container, final String tag) {
    super(tag);
  }

  public Integer getLeft() {
    String left = getAttributeValue("left");
    // A missing or empty attribute gives null; non-numeric text throws NumberFormatException.
    // getTop follows the same rule.
    return StringUtils.isEmpty(left) ? null : Integer.parseInt(left);
  }

  public Integer getTop() {
    String top = getAttributeValue("top");
    return StringUtils.isEmpty(top) ? null : Integer.parseInt(top);
  }

  public String getTitle() {
    String title = getAttributeValue("title");
    // An empty or missing title becomes "", so templates and JSON never receive null.
    return StringUtils.isEmpty(title) ? "" : title;
  }

  protected String getXmlEscapedTitle() {
    // & is replaced first so the entities added for <, > and " are not escaped again. Example: a<b
    // becomes a&lt;b, not a&amp;lt;b.
    return getTitle().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
  }

  @Override
  protected void jsonProperties(final JsonObject array) {
    // JSON leaves out absent left, top, z-index and color, whereas the HTML substitutes defaults
    // for left, top and z-index.
    if (getLeft() != null) {
      array.setProperty("left", getLeft());
    }
    if (getTop() != null) {
      array.setProperty("top", getTop());
    }
    if (getZIndex() != null) {
      array.setProperty("zindex", getZIndex());
    }
    if (getColor() != null) {
      array.setProperty("color", getColor());
    }
    array.setProperty("collapsed", collapsed);

    array.setProperty("title", getTitle());
  }

  @Override
  protected String replaceProperties(final String template) {
    // For example, no left, top 30 and no z-index give left 0, top 30 and z-index 100. Background
    // and color become CSS declarations or vanish.
    String newHTML =
        template.replace("{left}", (getLeft() != null) ? Integer.toString(getLeft()) : "0").replace("{top}", (getTop() != null) ? Integer.toString(getTop()) : "0")
            .replace("{title}", getXmlEscapedTitle()).replace("{zindex}", (getZIndex() != null) ? Integer.toString(getZIndex()) : "100")
            .replace("{background}", (getBackground() != null) ? "background:" + getBackground() + "; " : "").replace("{color}", (getColor() != null) ? "color:" + getColor() + "; " : "");

    // If our parent is an ThemeHBox, and we have no z-index, assume layout and make
    // width deterministic
    if (getParent() instanceof ThemeHBox && (getZIndex() == null || getZIndex() == 0)) {
      // With a positive flex, {width} becomes the getFlex() value plus "%", so 3 gives "3%";
      // otherwise it becomes the bare width number, such as "250". Outside a ThemeHBox, {width} is
      // left in the output unchanged.
      int flexVal = getFlex();
      int width = getWidth();

      if (flex > 0) {
        newHTML = newHTML.replace("{width}", Integer.toString(flexVal) + "%");
      } else {
        newHTML = newHTML.replace("{width}", Integer.toString(width));
      }
    }

    return newHTML;
  }

  public boolean isCollapsed() {
    return collapsed;
  }

  public void setCollapsed(final boolean collapsed) {
    // collapsed changes only through this setter and is always written to JSON.
    this.collapsed = collapsed;
  }

  public String getColor() {
    return getAttributeValue("color");
  }

}
