/*
 * Static helpers that build theme objects from a parsed XUL document and render them.
 * loadContainer and loadThemeElement both load the document through ThemeXulLoader, and when the
 * root XUL element is a ThemeElement they give it the ThemeLoader. renderHtml and toJson then work
 * on that element.
 */
package org.pentaho.dashboards.template;

import java.io.Serializable;

import org.dom4j.Document;
import org.pentaho.dashboards.theme.ThemeLoader;
import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.dashboards.theme.xul.ThemeXulLoader;
import org.pentaho.platform.util.JsonObject;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.dom.dom4j.XulElementDom4J;

public class ThemeXulHelper implements Serializable {
  private static final long serialVersionUID = -2823348747051399187L;

  public ThemeXulHelper() {
  }

  public static ThemeContainer loadContainer(Document document, ThemeLoader themeLoader) throws XulException {
    XulDomContainer container = new ThemeXulLoader().loadXul(document);

    ThemeContainer themeContainer = new ThemeContainer();
    themeContainer.setContainer(container);

    // Reaches the root through the dom4j wrapper of the document root; the cast requires the
    // container to use the dom4j-backed XUL DOM.
    XulComponent root = ((XulElementDom4J)container.getDocumentRoot().getElementObject()).getXulElement();
    if (root instanceof ThemeElement) {
      ThemeElement themeElement = (ThemeElement)root;
      themeElement.setThemeLoader(themeLoader);
      themeContainer.setThemeElement(themeElement);
    }
    return themeContainer;
  }
  
  public static ThemeElement loadThemeElement(Document document, ThemeLoader themeLoader) throws XulException {
    XulDomContainer container = new ThemeXulLoader().loadXul(document);
    
    XulComponent root = ((XulElementDom4J)container.getDocumentRoot().getElementObject()).getXulElement();
    if (root instanceof ThemeElement) {
      ThemeElement themeElement = (ThemeElement)root;
      themeElement.setThemeLoader(themeLoader);
      return themeElement;
    } else {
      // Any other root type yields null rather than an exception.
      return null;
    }
  }
  
  public static String renderHtml(ThemeElement themeElement) throws XulException {
    StringBuilder sb = new StringBuilder();
    // The element appends its own markup to the builder.
    themeElement.getHtml(sb);
    return sb.toString();
  }
  
  public static JsonObject toJson(ThemeElement themeElement) throws XulException {
    // The JSON root object is named "root", and addToJson lets the element add its fields under
    // it.
    JsonObject json = new JsonObject("root");
    addToJson(themeElement, json);
    return json;
  }
  
  public static void addToJson(ThemeElement themeElement, JsonObject json) throws XulException {
    themeElement.addToJson(json);
  }
}
