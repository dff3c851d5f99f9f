// Stand-in for the XUL toolkit's XulConfirmBox: a message box with accept and cancel buttons.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.util.XulDialogCallback;

public interface XulConfirmBox extends XulMessageBox {

  void setAcceptLabel(String label);

  void setCancelLabel(String label);

  void addDialogCallback(XulDialogCallback<?> callback);
}
