// Stand-in for the XUL toolkit's XulEventHandler: an object whose methods the XUL's events call,
// under its name ("name.method()").
package org.pentaho.ui.xul.impl;

import org.pentaho.ui.xul.XulDomContainer;

public interface XulEventHandler {

  String getName();

  void setXulDomContainer(XulDomContainer container);
}
