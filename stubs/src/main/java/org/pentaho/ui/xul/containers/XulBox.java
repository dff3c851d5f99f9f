// Stand-in for the XUL toolkit's XulBox: a box container.
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulContainer;

public interface XulBox extends XulContainer {
}
