// Stand-in for the platform's unchecked wrapping exception.
package org.pentaho.platform.api.util;

public class PentahoChainedException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public PentahoChainedException( String message ) {
    super( message );
  }

  public PentahoChainedException( String message, Throwable cause ) {
    super( message, cause );
  }
}
