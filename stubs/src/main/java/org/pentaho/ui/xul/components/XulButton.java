// Stand-in for the XUL toolkit's XulButton: a button.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.XulComponent;

public interface XulButton extends XulComponent {

  void setDisabled(boolean disabled);
}
