/*
 * Turns a theme URI into HTML. loadTheme splits the URI, loads the theme XUL through ThemeLoader
 * and builds the ThemeElement, render passes that element to ThemeXulHelper.renderHtml, and write
 * sends the resulting bytes to a stream.
 */
package org.pentaho.dashboards.template;

import java.io.OutputStream;
import java.io.Serializable;

import org.dom4j.Document;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;
import org.pentaho.dashboards.theme.ThemeLoader;
import org.pentaho.dashboards.theme.xul.ThemeElement;

public class ThemeRenderer implements Serializable {
  private static final long serialVersionUID = 5358566929346773388L;

  public ThemeRenderer() {
  }

  public void write(String themeUri, String simpleDashboardContent, OutputStream out)
      throws Exception {
    // getBytes uses the platform default charset, so the output encoding depends on the JVM
    // settings.
    out.write(render(themeUri, simpleDashboardContent).getBytes());
  }

  public String render(String themeUri, String simpleDashboardContent) throws Exception {
    return ThemeXulHelper.renderHtml(loadTheme(themeUri, simpleDashboardContent));
  }
  
  public ThemeElement loadTheme(String themeUri, String simpleDashboardContent) throws Exception {
    // split the theme uri into solution and path
    int slashIdx = themeUri.indexOf('/');
    // Text before the first slash is the solution and the rest is the path: "themes/dark/main"
    // gives "themes" and "dark/main". With no slash, indexOf returns -1 and substring throws.
    String themeSolution = themeUri.substring(0, slashIdx);
    String themePath = themeUri.substring(slashIdx + 1);
    
    // load the theme xul
    ThemeLoader themeLoader = new ThemeLoader(themeSolution);
    Document document = XmlDocumentParser.parse(themeLoader.getResourceString(themePath, null, "xul")); //$NON-NLS-1$
    return ThemeXulHelper.loadThemeElement(document, themeLoader);
  }
}
