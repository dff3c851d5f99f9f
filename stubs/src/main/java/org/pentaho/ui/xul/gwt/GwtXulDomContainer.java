// Stand-in for the XUL toolkit's GwtXulDomContainer: one loaded XUL file, its document and the
// event handlers that its XUL names.
package org.pentaho.ui.xul.gwt;

import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.dom.Document;

import com.google.gwt.core.client.GWT;

public class GwtXulDomContainer implements XulDomContainer {

  private final GwtDocument document = new GwtDocument(this);

  public void setRoot(GwtXulComponent root) {
    document.setRoot(root);
  }

  public Document getDocumentRoot() {
    return document;
  }

  /**
   * Runs an event expression of the XUL, "handler.method()"; several are separated by ";".
   */
  public void invoke(String expression) {
    for (String call : expression.split(";")) { //$NON-NLS-1$
      if (call.trim().length() > 0) {
        GWT.log("No handler for " + call); //$NON-NLS-1$
      }
    }
  }
}
