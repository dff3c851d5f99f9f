// Stand-in for the XUL toolkit's XulTabpanel: the panel of one tab.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.XulContainer;

public interface XulTabpanel extends XulContainer {
}
