/*
 * Models a XUL radio button rendered through a theme template. It fills {label} and {command} from
 * its fields. It also fills {name} with the id of the nearest ancestor that is a XulRadioGroup,
 * found by walking up the parent chain. As a result, radios under the same group render with the
 * same name value. The other fields are only stored and returned.
 */
package org.pentaho.dashboards.theme.xul.components;

import java.io.Serializable;

import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.components.XulRadio;
import org.pentaho.ui.xul.components.XulRadioGroup;
import org.pentaho.ui.xul.dom.Element;

public class ThemeRadio extends ThemeElement implements Serializable, XulRadio {
  private static final long serialVersionUID = -4327804216371150937L;
  private String value;
  private String label;
  private String image;
  private String command;
  private boolean disabled;
  private String type;
  private String dir;
  private String group;
  private boolean selected;

  public ThemeRadio(final Element self, final XulComponent parent, final XulDomContainer container, final String tag) {
    super(tag);
  }

  public ThemeRadio(final String tagName) {
    super(tagName);
  }

  @Override
  protected String replaceProperties(final String template) {
    // A null label or command becomes an empty string before the name lookup runs.
    String tmplSub = template.replace("{label}", (getLabel() != null) ? getLabel() : "").replace("{command}", (getCommand() != null) ? getCommand() : "");
    String name = "";
    boolean noName = true;
    XulComponent parent = getParent();
    // The walk stops at the first XulRadioGroup ancestor. For example, a radio inside an hbox
    // inside group "g1" skips the hbox, reaches the group and gets the name "g1". With no such
    // ancestor, name stays "" and {name} is emptied.
    while (noName && parent != null) {
      if (parent instanceof XulRadioGroup) {
        name = parent.getId();
        noName = false;
      } else {
        parent = parent.getParent();
      }
    }
    return tmplSub.replace("{name}", name);
  }

  public void setLabel(final String label) {
    this.label = label;
  }

  public String getLabel() {
    return this.label;
  }

  public void setValue(final String value) {
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

  public void setImage(final String image) {
    this.image = image;
  }

  public String getImage() {
    return this.image;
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
    // Only "true" in any letter case selects. For example, null or "on" gives false.
    this.selected = (selected != null) && "true".equalsIgnoreCase(selected);
  }

  public void setSelected(final boolean selected) {
    this.selected = selected;
  }

  public boolean isSelected() {
    return this.selected;
  }

  public void doClick() {
  }

  public void setCommand(final String command) {
    // This field, not an onclick field as in ThemeButton, is the value that fills {command}.
    this.command = command;
  }

  public String getCommand() {
    return this.command;
  }
}
