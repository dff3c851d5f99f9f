// Stand-in for the XUL toolkit's XulTabpanels: the panels of a tab box.
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulContainer;
import org.pentaho.ui.xul.components.XulTabpanel;

public interface XulTabpanels extends XulContainer {

  XulTabpanel getTabpanelByIndex(int index);
}
