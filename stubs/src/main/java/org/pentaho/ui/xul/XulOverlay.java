// Stand-in for the XUL toolkit's XulOverlay: an overlay's XUL source.
package org.pentaho.ui.xul;

public interface XulOverlay {

  String getSource();
}
