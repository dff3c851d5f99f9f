// Stand-in for the XUL toolkit's DOM document: finds components by id and creates them by tag.
package org.pentaho.ui.xul.dom;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulException;

public interface Document extends Element {

  /** The component with this id anywhere in the tree, or null. */
  XulComponent getElementById(String id);

  /** A new, unattached component for the tag, built by the loader that built this document. */
  XulComponent createElement(String tagName) throws XulException;
}
