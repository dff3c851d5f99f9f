// Stand-in for the XUL toolkit's XulMenuList: a drop-down list.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.XulComponent;

public interface XulMenuList extends XulComponent {
}
