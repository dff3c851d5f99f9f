// Stand-in for the XUL toolkit's XulDeck: a container showing one child at a time.
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulContainer;

public interface XulDeck extends XulContainer {
}
