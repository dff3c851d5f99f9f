// Stand-in for an encoded literal: it keeps its numbers and decodes nothing; toString() gives
// their hexadecimal digits.
package com.pentaho.commons.dsc.tlsup.codec;

public class EncodedString {

  private final long[] values;

  public EncodedString( long[] values ) {
    this.values = values.clone();
  }

  @Override
  public String toString() {
    StringBuilder digits = new StringBuilder();
    for ( long value : values ) {
      digits.append( String.format( "%016x", value ) );
    }
    return digits.toString();
  }
}
