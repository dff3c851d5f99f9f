// Stand-in for the XUL toolkit's XulCheckbox: a check box.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.XulComponent;

public interface XulCheckbox extends XulComponent {

  void setChecked(boolean checked);

  boolean isChecked();
}
