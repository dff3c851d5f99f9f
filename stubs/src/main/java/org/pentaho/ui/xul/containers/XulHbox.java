// Stand-in for the XUL toolkit's XulHbox: a box laying out its children side by side.
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulContainer;

public interface XulHbox extends XulContainer {
}
