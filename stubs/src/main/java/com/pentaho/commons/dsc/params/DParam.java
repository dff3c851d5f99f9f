// Stand-in for the licence check's parameter: the class asking.
package com.pentaho.commons.dsc.params;

public class DParam {

  /** The caller is not kept: the check refuses every caller alike. */
  public DParam( Class<?> caller ) {
  }
}
