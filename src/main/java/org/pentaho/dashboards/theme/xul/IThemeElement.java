package org.pentaho.dashboards.theme.xul;

import org.pentaho.dashboards.theme.ThemeLoader;
import org.pentaho.ui.xul.html.IHtmlElement;

/**
 * Represents an element defined in the theme.
 * 
 * Methods are used in conjunction with the IHtmlElement's getHtml and GetScript calls
 * 
 * 
 */
public interface IThemeElement extends IHtmlElement {
  public String getType();
  /**
   * Implementations store the value as given and return it from getType.
   */
  public void setType(final String type);
  public void setThemeLoader(ThemeLoader themeLoader);
}
