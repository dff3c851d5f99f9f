// Stand-in for the hidden licence-content lookup: returns the licence content held, which is empty.
package com.pentaho.commons.dsc;

import com.pentaho.commons.dsc.params.DParam;

public class j {

  public static PentahoDscContent a( DParam param ) {
    return new PentahoDscContent();
  }
}
