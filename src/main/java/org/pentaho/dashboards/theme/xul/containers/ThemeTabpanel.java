/*
 * Holds one tab panel as a themed container, relying entirely on the inherited container behaviour
 * for its children and rendering.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.components.XulTabpanel;
import org.pentaho.ui.xul.dom.Element;

public class ThemeTabpanel extends ThemeContainer implements Serializable, XulTabpanel {

  private static final long serialVersionUID = 1635176780442112656L;

  /**
   * Only the tag name is passed up; the other arguments are unused.
   */
  public ThemeTabpanel(Element ele, XulComponent parent, XulDomContainer container, String tagName) {
    super(tagName);
  }
  
}
