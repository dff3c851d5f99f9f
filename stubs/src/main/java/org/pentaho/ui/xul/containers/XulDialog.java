// Stand-in for the XUL toolkit's XulDialog: a dialog of the XUL file, shown and hidden by code.
package org.pentaho.ui.xul.containers;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulContainer;

public interface XulDialog extends XulContainer {

  void show();

  void hide();

  /** The component with this id inside the dialog, or null. */
  XulComponent getElementById(String id);
}
