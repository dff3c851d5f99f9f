// Stand-in for the XUL toolkit's XulException.
package org.pentaho.ui.xul;

public class XulException extends Exception {

  private static final long serialVersionUID = 1L;

  public XulException(final String message) {
    super(message);
  }

  public XulException(final Throwable cause) {
    super(cause);
  }
}
