// Stand-in for the licence verifier. This stand-in holds no licence and cannot be given one:
// verify() always refuses.
package com.pentaho.commons.dsc;

import com.pentaho.commons.dsc.params.DParam;

public class LicenseVerifier {

  public static void verify( DParam param ) throws LicenseException {
    throw new LicenseException( "No licence is held" );
  }
}
