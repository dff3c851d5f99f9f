// Stand-in for the XUL toolkit's XulRoot: a top-level container.
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulContainer;

public interface XulRoot extends XulContainer {
}
