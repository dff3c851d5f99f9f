// Stand-in for the XUL toolkit's AbstractXulEventHandler: an event handler that knows the document
// of the container it was added to.
package org.pentaho.ui.xul.impl;

import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.dom.Document;

public abstract class AbstractXulEventHandler implements XulEventHandler {

  protected XulDomContainer xulDomContainer;

  protected Document document;

  public String getName() {
    return null;
  }

  public void setXulDomContainer(XulDomContainer container) {
    xulDomContainer = container;
    document = container.getDocumentRoot();
  }
}
