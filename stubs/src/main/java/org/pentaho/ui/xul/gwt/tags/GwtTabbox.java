// Stand-in for the XUL toolkit's GWT tabbox: a GWT TabPanel with one tab a tabpanel, labelled by the
// tab at the same place among tabs.
package org.pentaho.ui.xul.gwt.tags;

import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.Widget;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.components.XulTabpanel;
import org.pentaho.ui.xul.containers.XulTabbox;
import org.pentaho.ui.xul.containers.XulTabpanels;
import org.pentaho.ui.xul.containers.XulTabs;
import org.pentaho.ui.xul.dom.Element;
import org.pentaho.ui.xul.gwt.GwtXulComponent;

public class GwtTabbox extends GwtXulComponent implements XulTabbox {

  private XulComponent tabs;

  public GwtTabbox() {
    super("tabbox", new TabPanel()); //$NON-NLS-1$
  }

  /** tabs come before tabpanels in the XUL. */
  @Override
  public void addChildAt(Element child, int index) {
    super.addChildAt(child, index);
    XulComponent component = (XulComponent) child;
    if ("tabs".equals(component.getName())) { //$NON-NLS-1$
      tabs = component;
    } else if ("tabpanels".equals(component.getName())) { //$NON-NLS-1$
      for (int i = 0; i < component.getChildNodes().size(); i++) {
        ((TabPanel) widget).add((Widget) component.getChildNodes().get(i).getManagedObject(),
            tabs.getChildNodes().get(i).getAttributeValue("label")); //$NON-NLS-1$
      }
      setSelectedIndex(0);
    }
  }

  public int getSelectedIndex() {
    return ((TabPanel) widget).getTabBar().getSelectedTab();
  }

  public void setSelectedIndex(int index) {
    ((TabPanel) widget).selectTab(index);
  }

  /** The browser client asks for none of the tabbox's parts. */
  public XulTabpanel getSelectedPanel() {
    return null;
  }

  public XulTabs getTabs() {
    return null;
  }

  public XulTabpanels getTabpanels() {
    return null;
  }

  public boolean isClosable() {
    return false;
  }

  public void setClosable(boolean closable) {
  }

  public void setOnclose(String onclose) {
  }
}
