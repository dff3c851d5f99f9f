// Stand-in for the XUL toolkit's XulElementDom4J: the DOM node that holds a component's tag and attributes.
package org.pentaho.ui.xul.dom.dom4j;

import java.util.HashMap;
import java.util.Map;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.dom.Element;

public class XulElementDom4J implements Element {

  private final String name;

  private final XulComponent component;

  private final Map<String, String> attributes = new HashMap<String, String>();

  public XulElementDom4J(final String name, final XulComponent component) {
    this.name = name;
    this.component = component;
  }

  /** The component this node backs, or null for a free node. */
  public XulComponent getXulElement() {
    return component;
  }

  public String getName() {
    return name;
  }

  public String getAttributeValue(final String attName) {
    return attributes.get(attName);
  }

  public void setAttribute(final String attName, final String value) {
    attributes.put(attName, value);
  }

  public Object getElementObject() {
    return this;
  }
}
