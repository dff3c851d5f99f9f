// Stand-in for the XUL toolkit's XulDomException.
package org.pentaho.ui.xul;

public class XulDomException extends Exception {

  private static final long serialVersionUID = 1L;
}
