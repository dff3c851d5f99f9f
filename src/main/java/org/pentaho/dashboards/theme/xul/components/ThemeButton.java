/*
 * Holds the state of a XUL button in plain fields and renders it by filling the {label} and
 * {command} placeholders of the theme template that ThemeElement supplies. Setters store values as
 * they are given, and replaceProperties reads them only when HTML is produced, so label and
 * onclick must be set before rendering to appear. Image, type, dir, group, disabled and selected
 * are stored and returned but play no part in the substitution.
 */
package org.pentaho.dashboards.theme.xul.components;

import java.io.Serializable;

import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.components.XulButton;
import org.pentaho.ui.xul.dom.Element;

public class ThemeButton extends ThemeElement implements Serializable, XulButton {

  private static final long serialVersionUID = 8612458856028953990L;

  // ~ Instance fields =================================================================================================

  private String label;

  private String image;

  private String onclick;

  private boolean disabled;

  private String type;

  private String dir;

  private String group;

  private boolean selected;

  // ~ Constructors ====================================================================================================

  public ThemeButton(final Element self, final XulComponent parent, final XulDomContainer container, final String tag) {
    // Only the tag reaches the superclass; the Element, parent and container arguments are
    // discarded.
    super(tag);
  }

  public ThemeButton(final String tagName) {
    // Used when a button is built in code rather than parsed, as ThemeDialog does with the tag
    // "button".
    super(tagName);
  }

  // ~ Methods =========================================================================================================

  @Override
  protected String replaceProperties(final String template) {
    // A null label or onclick becomes an empty string, and String.replace swaps every occurrence.
    // For example, a template onclick="{command}" with text {label}, label "OK" and no onclick
    // gives onclick="" with text OK.
    return template.replace("{label}", (getLabel() != null) ? getLabel() : "").replace("{command}", (getOnclick() != null) ? getOnclick() : "");
  }

  public void setLabel(final String label) {
    this.label = label;
  }

  public String getLabel() {
    return this.label;
  }

  public void setImage(final String image) {
    this.image = image;
  }

  public String getImage() {
    return this.image;
  }

  public void setOnclick(final String command) {
    this.onclick = command;
  }

  public String getOnclick() {
    return this.onclick;
  }

  public void setDisabled(final boolean disabled) {
    this.disabled = disabled;
  }

  public boolean isDisabled() {
    return this.disabled;
  }

  public void setDir(final String dir) {
    this.dir = dir;
  }

  public String getDir() {
    return this.dir;
  }

  public void setType(final String type) {
    this.type = type;
  }

  public String getType() {
    return this.type;
  }

  public void setGroup(final String group) {
    this.group = group;
  }

  public String getGroup() {
    return this.group;
  }

  public void setSelected(final String selected) {
    // Only "true" in any letter case selects. For example, "TRUE" gives true, while null, "yes"
    // and "1" give false.
    this.selected =
        (selected != null) && "true".equalsIgnoreCase(selected);
  }

  public void setSelected(final boolean selected) {
    this.selected = selected;
  }

  public boolean isSelected() {
    return this.selected;
  }

  public void doClick() {
  }

}
