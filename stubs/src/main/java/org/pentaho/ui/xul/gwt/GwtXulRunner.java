// Stand-in for the XUL toolkit's GwtXulRunner: the loaded containers; initialize() runs the onload
// expressions of their root elements.
package org.pentaho.ui.xul.gwt;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.ui.xul.XulDomContainer;

public class GwtXulRunner {

  private final List<XulDomContainer> containers = new ArrayList<XulDomContainer>();

  public void addContainer(XulDomContainer container) {
    containers.add(container);
  }

  public List<XulDomContainer> getXulDomContainers() {
    return containers;
  }

  public void initialize() {
    for (XulDomContainer container : containers) {
      ((GwtDocument) container.getDocumentRoot()).getRootElement().invoke("onload"); //$NON-NLS-1$
    }
  }
}
