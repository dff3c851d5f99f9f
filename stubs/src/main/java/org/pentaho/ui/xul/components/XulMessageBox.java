// Stand-in for the XUL toolkit's XulMessageBox: a message with one button to close it.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.XulComponent;

public interface XulMessageBox extends XulComponent {

  void setTitle(String title);

  void setMessage(String message);

  void open();
}
