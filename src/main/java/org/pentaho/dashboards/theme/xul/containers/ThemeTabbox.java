/*
 * Presents a tab box as a themed container that fulfils the tab box interface with fixed answers.
 * Its children are handled by the inherited container logic. The selection, tab lookup, tab
 * editing and closing members keep no state and change nothing.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.components.XulTabpanel;
import org.pentaho.ui.xul.containers.XulTabbox;
import org.pentaho.ui.xul.containers.XulTabpanels;
import org.pentaho.ui.xul.containers.XulTabs;
import org.pentaho.ui.xul.dom.Element;

public class ThemeTabbox extends ThemeContainer implements Serializable, XulTabbox {

  private static final long serialVersionUID = -7418159300782903253L;

  public ThemeTabbox(Element ele, XulComponent parent, XulDomContainer container, String tagName) {
    super(tagName);
  }

  /**
   * Always reports the first tab, because setSelectedIndex stores nothing.
   */
  @Override
  public int getSelectedIndex() {
    return 0;
  }

  @Override
  public XulTabpanel getSelectedPanel() {
    return null;
  }

  /**
   * Returns null whatever children have been added, as do getSelectedPanel and getTabpanels.
   */
  @Override
  public XulTabs getTabs() {
    return null;
  }

  @Override
  public XulTabpanels getTabpanels() {
    return null;
  }

  @Override
  public void setSelectedIndex(int index) {
    
  }
  
  /**
   * The disable, remove and add calls for tabs and panels take an index but have no effect.
   */
  public void setTabDisabledAt(boolean disabled, int i){
	  
  }

  public void removeTab(int i){
	  
  }
  
  public void removeTabpanel(int i){
	  
  }
  
  public void addTab(int i){
	  
  }
  
  public void addTabpanel(int i){
	  
  }

  /**
   * Always false, because setClosable and setOnclose discard their arguments.
   */
  @Override
  public boolean isClosable() {
    return false;
  }

  @Override
  public void setClosable(boolean closable) {
  }

  @Override
  public void setOnclose(String onclose) {
  }

}
