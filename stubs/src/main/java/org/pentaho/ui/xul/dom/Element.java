// Stand-in for the XUL toolkit's DOM element interface: a named node with attributes.
package org.pentaho.ui.xul.dom;

public interface Element {

  String getName();

  String getAttributeValue(String name);

  void setAttribute(String name, String value);

  /** The object that backs this node in the DOM implementation. */
  Object getElementObject();
}
