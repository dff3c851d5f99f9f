// Stand-in for the XUL toolkit's XulParser: builds the component tree of a dom4j element through the registered handlers.
package org.pentaho.ui.xul.impl;

import java.util.HashMap;
import java.util.Map;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulContainer;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.XulException;

public abstract class XulParser {

  /** Tag (as registered) to handler class name. */
  protected Map<String, Object> handlers = new HashMap<String, Object>();

  public XulParser() throws XulException {
  }

  public void registerHandler(final String tagName, final String className) {
    handlers.put(tagName, className);
  }

  /** The DOM container the next components are built for; subclasses keep it. */
  public void setContainer(final XulDomContainer container) {
  }

  /** Clears the state of the last parse: the container. */
  public void reset() {
    setContainer(null);
  }

  /**
   * Builds the component of the element and, below it, those of its child elements, each added to
   * its parent component. The component of the element itself is returned unattached. Elements
   * with no handler (getElement gives null) are left out with their children.
   */
  public XulComponent parse(final org.dom4j.Element element, final XulContainer parent) throws XulException {
    XulComponent component = getElement(element, parent);
    if (component != null) {
      XulContainer self = (component instanceof XulContainer) ? (XulContainer) component : null;
      for (Object child : element.elements()) {
        XulComponent childComponent = parse((org.dom4j.Element) child, self);
        if (childComponent != null) {
          component.addChild(childComponent);
        }
      }
    }
    return component;
  }

  /** The component for one element (attributes applied), or null when no handler fits. */
  protected abstract XulComponent getElement(org.dom4j.Element element, XulContainer parent) throws XulException;

  /** A new component for the tag, without attributes. */
  public abstract XulComponent getElement(String tagName, XulComponent parent) throws XulException;

  /** The window handed as parent to the handler of a document's root element. */
  public abstract XulContainer getPlaceHolderRoot() throws XulException;
}
