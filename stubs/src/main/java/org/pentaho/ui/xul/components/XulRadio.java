// Stand-in for the XUL toolkit's XulRadio: a radio button.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.XulComponent;

public interface XulRadio extends XulComponent {
}
