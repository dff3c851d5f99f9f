// Stand-in for the XUL toolkit's XulImage: an image, bound by its src.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.XulComponent;

public interface XulImage extends XulComponent {
}
