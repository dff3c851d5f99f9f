// Stand-in for the XUL toolkit's GWT component base: a node of the XUL tree whose managed object
// is the GWT widget that shows it. Children's widgets go into this widget when it is a panel.
package org.pentaho.ui.xul.gwt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.user.client.ui.InsertPanel;
import com.google.gwt.user.client.ui.Widget;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulEventSourceAdapter;
import org.pentaho.ui.xul.dom.Document;
import org.pentaho.ui.xul.dom.Element;

public abstract class GwtXulComponent extends XulEventSourceAdapter implements XulComponent {

  private final String tagName;
  private final Map<String, String> attributes = new HashMap<String, String>();
  private final List<XulComponent> children = new ArrayList<XulComponent>();
  private XulComponent parent;
  protected GwtXulDomContainer container;
  protected final Widget widget;

  protected GwtXulComponent(String tagName, Widget widget) {
    this.tagName = tagName;
    this.widget = widget;
  }

  public void setXulDomContainer(GwtXulDomContainer container) {
    this.container = container;
  }

  public String getName() {
    return tagName;
  }

  public String getAttributeValue(String name) {
    return attributes.get(name);
  }

  /** Keeps the attribute; the id also becomes the widget's element id. */
  public void setAttribute(String name, String value) {
    attributes.put(name, value);
    if ("id".equals(name) && widget != null) { //$NON-NLS-1$
      widget.getElement().setId(value);
    }
  }

  public Object getElementObject() {
    return this;
  }

  public String getId() {
    return attributes.get("id"); //$NON-NLS-1$
  }

  public void setId(String id) {
    setAttribute("id", id); //$NON-NLS-1$
  }

  public XulComponent getParent() {
    return parent;
  }

  public List<XulComponent> getChildNodes() {
    return children;
  }

  public void addChild(Element child) {
    addChildAt(child, children.size());
  }

  public void addChildAt(Element child, int index) {
    GwtXulComponent component = (GwtXulComponent) child;
    children.add(index, component);
    component.parent = this;
    if (widget instanceof InsertPanel && component.widget != null) {
      int widgetIndex = 0;
      for (int i = 0; i < index; i++) {
        widgetIndex += ((GwtXulComponent) children.get(i)).widget != null ? 1 : 0;
      }
      ((InsertPanel) widget).insert(component.widget, widgetIndex);
    }
  }

  public Document getDocument() {
    return container == null ? null : container.getDocumentRoot();
  }

  public Object getManagedObject() {
    return widget;
  }

  /** Runs the XUL event expression of the attribute, if it has one. */
  protected void invoke(String attribute) {
    if (getAttributeValue(attribute) != null) {
      container.invoke(getAttributeValue(attribute));
    }
  }

  /** This component or the first one below it with the id, or null. */
  public XulComponent getElementById(String id) {
    if (id.equals(getId())) {
      return this;
    }
    for (XulComponent child : children) {
      XulComponent found = ((GwtXulComponent) child).getElementById(id);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
