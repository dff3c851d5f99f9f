// Stand-in for the XUL toolkit's XulTreeCell: one cell of a tree row.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.XulComponent;

public interface XulTreeCell extends XulComponent {

  void setLabel(String label);
}
