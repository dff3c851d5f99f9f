// Stand-in for the licence check's refusal.
package com.pentaho.commons.dsc;

public class LicenseException extends Exception {

  private static final long serialVersionUID = 1L;

  public LicenseException( String message ) {
    super( message );
  }
}
