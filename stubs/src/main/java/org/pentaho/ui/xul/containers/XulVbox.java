// Stand-in for the XUL toolkit's XulVbox: a box laying out its children one below the other.
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulContainer;

public interface XulVbox extends XulContainer {
}
