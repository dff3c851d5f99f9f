/*
 * Holds a fixed HTML fragment and an optional script fragment, and appends each one, when it is
 * not null, to the builder the caller passes in. The parentIds map given to getScript is ignored.
 * The type is only stored and returned. The theme loader, listener and disabled setters do
 * nothing, and isDisabled always answers false, so the element cannot be disabled or observed.
 */
package org.pentaho.dashboards.theme.xul;

import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Map;

import org.pentaho.dashboards.theme.ThemeLoader;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.impl.AbstractXulComponent;

/**
 * An HTML element that supports a string literal of HTML with a corresponding script or style string literal.
 * 
 */
public class HtmlMarkup extends AbstractXulComponent implements Serializable, IThemeElement {

  private static final long serialVersionUID = 3420654280108647732L;


  private String html;
  private String script;
  private String type = null;

  /**
   * The tag name is fixed as "markup", and either fragment may be null, in which case that
   * fragment is skipped when output is produced.
   */
  public HtmlMarkup(final String html, final String script) {
    super("markup");
    this.html = html;
    this.script = script;
  }
  
  public String getType() {
    return type;
  }

  public void setType(final String type) {
    this.type = type;
  }

  public void getHtml(final StringBuilder out) {
    if (this.html != null) {
      out.append(html);
    }
  }

  public void getScript(Map<String, String> parentIds, StringBuilder script) {
    if (this.script != null) {
      script.append(this.script);
    }
  }
  
  public void setThemeLoader(ThemeLoader themeLoader) {
    
  }
  
  public void addPropertyChangeListener(PropertyChangeListener listener) {
  }

  public boolean isDisabled() {
    return false;
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
  }

  public void setDisabled(boolean disabled) {
  }
  public void adoptAttributes(XulComponent component) {}
}
