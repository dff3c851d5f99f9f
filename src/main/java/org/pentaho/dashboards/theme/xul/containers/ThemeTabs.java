/*
 * Groups tab headers as a themed container; the tab lookup and count members give fixed answers
 * instead of reading the children.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.components.XulTab;
import org.pentaho.ui.xul.containers.XulTabs;
import org.pentaho.ui.xul.dom.Element;

public class ThemeTabs extends ThemeContainer implements Serializable, XulTabs {

  private static final long serialVersionUID = 6991643195952208453L;

  public ThemeTabs(Element ele, XulComponent parent, XulDomContainer container, String tagName) {
    super(tagName);
  }

  /**
   * Null for every index, whatever tabs have been added.
   */
  @Override
  public XulTab getTabByIndex(int i) {
    return null;
  }

  /**
   * Always 0, even when tab children exist.
   */
  @Override
  public int getTabCount() {
    return 0;
  }

}
