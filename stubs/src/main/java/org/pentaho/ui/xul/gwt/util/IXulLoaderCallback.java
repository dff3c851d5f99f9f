// Stand-in for the XUL toolkit's IXulLoaderCallback: told when AsyncXulLoader has built a XUL file.
package org.pentaho.ui.xul.gwt.util;

import org.pentaho.ui.xul.gwt.GwtXulRunner;

public interface IXulLoaderCallback {

  void xulLoaded(GwtXulRunner runner);

  void overlayLoaded();

  void overlayRemoved();
}
