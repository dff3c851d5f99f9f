// Stand-in for the XUL toolkit's DocumentFactory: creates DOM nodes.
package org.pentaho.ui.xul.dom;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.dom.dom4j.XulElementDom4J;

public class DocumentFactory {

  public static Element createElement(final String name) {
    return new XulElementDom4J(name, null);
  }

  /** A node that backs the given component. */
  public static Element createElement(final String name, final XulComponent component) {
    return new XulElementDom4J(name, component);
  }
}
