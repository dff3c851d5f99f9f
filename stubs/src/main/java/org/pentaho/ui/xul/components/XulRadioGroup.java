// Stand-in for the XUL toolkit's XulRadioGroup: the container of a set of radio buttons.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.XulContainer;

public interface XulRadioGroup extends XulContainer {
}
