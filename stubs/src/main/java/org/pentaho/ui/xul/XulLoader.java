// Stand-in for the XUL toolkit's XulLoader: builds components and applies overlays.
package org.pentaho.ui.xul;

import org.pentaho.ui.xul.dom.Document;

public interface XulLoader {

  /** A new, unattached component for the tag. */
  XulComponent createElement(String tagName) throws XulException;

  /** Applies the overlay (XUL source text) to the document. */
  void processOverlay(String overlaySource, Document target, XulDomContainer container) throws XulException;
}
