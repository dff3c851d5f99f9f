// Stand-in for the XUL toolkit's XulTab: one tab of a tab box.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.XulComponent;

public interface XulTab extends XulComponent {
}
