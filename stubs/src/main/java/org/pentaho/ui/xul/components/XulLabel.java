// Stand-in for the XUL toolkit's XulLabel: a text label.
package org.pentaho.ui.xul.components;

import org.pentaho.ui.xul.XulComponent;

public interface XulLabel extends XulComponent {

  void setValue(String value);
}
