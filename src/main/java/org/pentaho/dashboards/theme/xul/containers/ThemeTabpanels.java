/*
 * Groups tab panels as a themed container, with children kept by the inherited container logic
 * rather than by any list of its own.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.components.XulTabpanel;
import org.pentaho.ui.xul.containers.XulTabpanels;
import org.pentaho.ui.xul.dom.Element;

public class ThemeTabpanels extends ThemeContainer implements Serializable, XulTabpanels{

  private static final long serialVersionUID = -4579273574779335L;

  public ThemeTabpanels(Element ele, XulComponent parent, XulDomContainer container, String tagName) {
    super(tagName);
  }

  /**
   * Returns null for every index, so panels cannot be reached through this lookup.
   */
  @Override
  public XulTabpanel getTabpanelByIndex(int i) {
    return null;
  }

}
