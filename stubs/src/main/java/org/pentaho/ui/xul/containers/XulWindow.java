// Stand-in for the XUL toolkit's XulWindow: the window, root of a XUL document.
package org.pentaho.ui.xul.containers;

public interface XulWindow extends XulRoot {
}
