// Stand-in for the XUL toolkit's XulTabbox: a tab box (tabs and their panels).
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulContainer;
import org.pentaho.ui.xul.components.XulTabpanel;

public interface XulTabbox extends XulContainer {

  int getSelectedIndex();

  XulTabpanel getSelectedPanel();

  XulTabs getTabs();

  XulTabpanels getTabpanels();

  void setSelectedIndex(int index);

  boolean isClosable();

  void setClosable(boolean closable);

  void setOnclose(String onclose);
}
