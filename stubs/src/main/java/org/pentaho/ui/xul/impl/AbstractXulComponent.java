// Stand-in for the XUL toolkit's AbstractXulComponent: a tree node whose tag and attributes live in its DOM node.
package org.pentaho.ui.xul.impl;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulEventSourceAdapter;
import org.pentaho.ui.xul.dom.Document;
import org.pentaho.ui.xul.dom.DocumentFactory;
import org.pentaho.ui.xul.dom.Element;

public abstract class AbstractXulComponent extends XulEventSourceAdapter implements XulComponent {

  /** The DOM node backing this component: it holds the tag and the attributes. */
  protected Element element;

  protected int flex = 0;

  private Object managedObject;

  /** -1: not set. */
  private int width = -1;

  private int height = -1;

  private XulComponent parent;

  private final List<XulComponent> children = new ArrayList<XulComponent>();

  /** Set by the loader on the root of a loaded tree; the other components ask their parent. */
  Document document;

  public AbstractXulComponent(final String tagName) {
    this.element = DocumentFactory.createElement(tagName, this);
  }

  public String getName() {
    return element.getName();
  }

  public Object getElementObject() {
    return element;
  }

  public String getAttributeValue(final String name) {
    return element.getAttributeValue(name);
  }

  public void setAttribute(final String name, final String value) {
    element.setAttribute(name, value);
  }

  public String getId() {
    return element.getAttributeValue("id"); //$NON-NLS-1$
  }

  public void setId(final String id) {
    element.setAttribute("id", id); //$NON-NLS-1$
  }

  public XulComponent getParent() {
    return parent;
  }

  public List<XulComponent> getChildNodes() {
    return children;
  }

  public void addChild(final Element child) {
    addChildAt(child, children.size());
  }

  public void addChildAt(final Element child, final int index) {
    XulComponent component = (XulComponent) child;
    children.add(index, component);
    if (component instanceof AbstractXulComponent) {
      ((AbstractXulComponent) component).parent = this;
    }
  }

  public void removeChild(final Element child) {
    if (children.remove(child) && child instanceof AbstractXulComponent) {
      ((AbstractXulComponent) child).parent = null;
    }
  }

  public void addComponent(final XulComponent component) {
    addChild(component);
  }

  public Document getDocument() {
    return (parent != null) ? parent.getDocument() : document;
  }

  public int getFlex() {
    return flex;
  }

  public void setFlex(final int flex) {
    this.flex = flex;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(final int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(final int height) {
    this.height = height;
  }

  public void setManagedObject(final Object managedObject) {
    this.managedObject = managedObject;
  }

  public Object getManagedObject() {
    return managedObject;
  }

  /** Nothing to lay out on the server: the HTML templates place the components. */
  public void layout() {
  }
}
