// Stand-in for the hidden licence failure (unchecked).
package com.pentaho.commons.dsc;

public class f extends RuntimeException {

  private static final long serialVersionUID = 1L;
}
