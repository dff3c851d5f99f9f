/*
 * Pairs a loaded XUL container with its root theme element. ThemeXulHelper.loadContainer always
 * sets the container but sets the theme element only when the root is a ThemeElement, so that
 * field may be null.
 */
package org.pentaho.dashboards.template;

import java.io.Serializable;

import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.ui.xul.XulDomContainer;

public class ThemeContainer implements Serializable, ContentHolder {
  private static final long serialVersionUID = -228178810117856600L;
  private ThemeElement themeElement;
  private XulDomContainer container;

  public ThemeElement getThemeElement() {
    return themeElement;
  }

  public void setThemeElement(ThemeElement themeElement) {
    this.themeElement = themeElement;
  }

  public XulDomContainer getContainer() {
    return container;
  }

  public void setContainer(XulDomContainer container) {
    this.container = container;
  }
}
