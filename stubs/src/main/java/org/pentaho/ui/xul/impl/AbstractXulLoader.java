// Stand-in for the XUL toolkit's AbstractXulLoader: loads a dom4j XUL document into a component tree and its DOM.
package org.pentaho.ui.xul.impl;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.XulLoader;
import org.pentaho.ui.xul.dom.Document;

public abstract class AbstractXulLoader implements XulLoader {

  protected XulParser parser;

  /** The context (event handlers) the loaded document runs with; kept for subclasses. */
  protected Object outerContext;

  public void setOuterContext(final Object outerContext) {
    this.outerContext = outerContext;
  }

  /**
   * Builds the component tree of a dom4j Document. Its root element is built with the parser's
   * placeholder window as parent and becomes the root of the returned container's document.
   */
  public XulDomContainer loadXul(final Object xulDocument) throws IllegalArgumentException, XulException {
    if (!(xulDocument instanceof org.dom4j.Document)) {
      throw new IllegalArgumentException("not a dom4j Document: " + xulDocument); //$NON-NLS-1$
    }
    org.dom4j.Element rootElement = ((org.dom4j.Document) xulDocument).getRootElement();
    DomContainer container = new DomContainer();
    parser.reset();
    parser.setContainer(container);
    XulComponent root = parser.parse(rootElement, parser.getPlaceHolderRoot());
    if (root == null) {
      throw new XulException("no handler for the root element " + rootElement.getName()); //$NON-NLS-1$
    }
    container.document = new XulDocument(root, this);
    ((AbstractXulComponent) root).document = container.document;
    return container;
  }

  private static class DomContainer implements XulDomContainer {

    private Document document;

    public Document getDocumentRoot() {
      return document;
    }
  }

  /** The document of a loaded tree; as an element it stands for its root component. */
  private static class XulDocument implements Document {

    private final XulComponent root;

    private final XulLoader loader;

    XulDocument(final XulComponent root, final XulLoader loader) {
      this.root = root;
      this.loader = loader;
    }

    public XulComponent getElementById(final String id) {
      return (id == null) ? null : find(root, id);
    }

    private static XulComponent find(final XulComponent component, final String id) {
      if (id.equals(component.getId())) {
        return component;
      }
      for (XulComponent child : component.getChildNodes()) {
        XulComponent found = find(child, id);
        if (found != null) {
          return found;
        }
      }
      return null;
    }

    public XulComponent createElement(final String tagName) throws XulException {
      return loader.createElement(tagName);
    }

    public String getName() {
      return root.getName();
    }

    public String getAttributeValue(final String name) {
      return root.getAttributeValue(name);
    }

    public void setAttribute(final String name, final String value) {
      root.setAttribute(name, value);
    }

    public Object getElementObject() {
      return root.getElementObject();
    }
  }
}
