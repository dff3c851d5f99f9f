// Stand-in for the platform's repository exception (unchecked).
package org.pentaho.platform.api.repository2.unified;

public class UnifiedRepositoryException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public UnifiedRepositoryException( String message, Throwable cause ) {
    super( message, cause );
  }
}
