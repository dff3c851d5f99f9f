// Stand-in for the XUL toolkit's DefaultXulOverlay: holds an overlay's XUL source.
package org.pentaho.ui.xul.impl;

import org.pentaho.ui.xul.XulOverlay;

public class DefaultXulOverlay implements XulOverlay {

  private final String source;

  /** Only the source is used here; the id, overlay URI and resource bundle URI are not kept. */
  public DefaultXulOverlay(final String id, final String overlayUri, final String source, final String resourceBundleUri) {
    this.source = source;
  }

  public String getSource() {
    return source;
  }
}
