// Stand-in for the XUL toolkit's XulDialogCallback: told how a dialog closed, with its value.
package org.pentaho.ui.xul.util;

import org.pentaho.ui.xul.XulComponent;

public interface XulDialogCallback<T> {

  enum Status {
    ACCEPT, CANCEL
  }

  void onClose(XulComponent sender, Status returnCode, T retVal);

  void onError(XulComponent sender, Throwable t);
}
