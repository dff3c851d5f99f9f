// Stand-in for the XUL toolkit's GWT confirm box: a message box with accept and cancel buttons.
package org.pentaho.ui.xul.gwt.tags;

import org.pentaho.ui.xul.components.XulConfirmBox;
import org.pentaho.ui.xul.util.XulDialogCallback;

public class GwtConfirmBox extends GwtMessageBox implements XulConfirmBox {

  public GwtConfirmBox() {
    this("confirmbox"); //$NON-NLS-1$
  }

  protected GwtConfirmBox(String tagName) {
    super(tagName);
    cancelLabel = "Cancel"; //$NON-NLS-1$
  }

  public void setAcceptLabel(String label) {
    acceptLabel = label;
  }

  public void setCancelLabel(String label) {
    cancelLabel = label;
  }

  public void addDialogCallback(XulDialogCallback<?> callback) {
    callbacks.add(callback);
  }
}
