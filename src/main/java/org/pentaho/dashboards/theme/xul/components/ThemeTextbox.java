/*
 * Renders a XUL text box by putting its current value in place of {value} and its oninput handler
 * in place of {command} in the theme template. Min, max, maxlength, multiline and disabled are
 * stored for the XulTextbox interface but do not affect rendering. The read-only, focus, selection
 * and blur methods keep no state.
 */
package org.pentaho.dashboards.theme.xul.components;

import java.io.Serializable;

import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.components.XulTextbox;
import org.pentaho.ui.xul.dom.Element;

public class ThemeTextbox extends ThemeElement implements Serializable, XulTextbox {

  private static final long serialVersionUID = -2950220771955069576L;

  // ~ Instance fields =================================================================================================

  boolean disabled = false;

  private String value = "";

  private String oninput = "";

  /**
   * -1 marks min, max and maxlength as unset.
   */
  private int min = -1;

  private int max = -1;

  private int maxlength = -1;

  private boolean multiline = false;

  // ~ Constructors ====================================================================================================

  public ThemeTextbox(final Element self, final XulComponent parent, final XulDomContainer container, final String tag) {
    super(tag);
  }

  public void setValue(final String text) {
    value = text;
  }

  public String getValue() {
    return value;
  }

  public boolean isDisabled() {
    return disabled;
  }

  public void setDisabled(final boolean disabled) {
    this.disabled = disabled;

  }

  public String getMax() {
    // Built by string concatenation, so a max of 10 gives "10" and an unset max gives "-1"; getMin
    // works the same way.
    return "" + max;
  }

  public int getMaxlength() {
    return maxlength;
  }

  public String getMin() {
    return "" + min;
  }

  public Object getTextControl() {

    return null;
  }

  public boolean isMultiline() {
    return multiline;
  }

  public boolean isReadonly() {

    // Always false; setReadonly discards its argument.
    return false;
  }

  public void selectAll() {

  }

  @Override
  public void setFocus() {

  }

  public void setOnBlur(final String handler) {

  }

  public void setMax(final String max) {
    // A null or non-numeric string throws NumberFormatException and leaves the previous value in
    // place; setMin behaves the same.
    this.max = Integer.parseInt(max);
  }

  public void setMaxlength(final int maxlength) {
    this.maxlength = maxlength;
  }

  public void setMin(final String min) {
    this.min = Integer.parseInt(min);
  }

  public void setMultiline(final boolean multi) {
    this.multiline = multi;
  }

  public void setOninput(final String handler) {
    this.oninput = handler;
  }

  public void setReadonly(final boolean readOnly) {

  }

  @Override
  protected String replaceProperties(final String template) {

    // Null value or handler become empty strings. Since value starts as "", an untouched box
    // renders an empty value.
    return template.replace("{value}", (getValue() != null) ? getValue() : "").replace("{command}", (oninput != null) ? oninput : "");
  }
}
