// Stand-in for the XUL toolkit's XulTabs: the tabs of a tab box.
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulContainer;
import org.pentaho.ui.xul.components.XulTab;

public interface XulTabs extends XulContainer {

  XulTab getTabByIndex(int index);

  int getTabCount();
}
