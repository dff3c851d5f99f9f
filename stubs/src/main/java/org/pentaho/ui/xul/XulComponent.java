// Stand-in for the XUL toolkit's XulComponent: a node of the component tree.
package org.pentaho.ui.xul;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.pentaho.ui.xul.dom.Document;
import org.pentaho.ui.xul.dom.Element;

public interface XulComponent extends Element {

  String getId();

  void setId(String id);

  XulComponent getParent();

  /** The live list of children, in order. */
  List<XulComponent> getChildNodes();

  void addChild(Element child);

  void addChildAt(Element child, int index);

  /** The document of the tree this component belongs to, or null while it is not attached. */
  Document getDocument();

  /** The toolkit object that shows this component (a GWT widget in the browser). */
  Object getManagedObject();

  void addPropertyChangeListener(PropertyChangeListener listener);
}
