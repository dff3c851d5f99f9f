// Stand-in for the XUL toolkit's XulTextbox: a text input.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.XulComponent;

public interface XulTextbox extends XulComponent {

  void setFocus();
}
