// Stand-in for the licence check's parameter: the class asking.
package com.pentaho.commons.dsc.params;

public class DParam {

  private final Class<?> caller;

  public DParam( Class<?> caller ) {
    this.caller = caller;
  }
}
