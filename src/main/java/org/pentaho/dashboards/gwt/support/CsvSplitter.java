/*
 * Splits one delimited line into fields with CSVTokenizer, treating double quotes as the quote
 * character, and returns the fields in input order.
 */
package org.pentaho.dashboards.gwt.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.pentaho.reporting.libraries.base.util.CSVTokenizer;

public class CsvSplitter implements Serializable {

  private static final long serialVersionUID = 3914392108253073191L;

  public static String[] split( String line, String delim ) {
    List<String> parts = new ArrayList<String>();
    CSVTokenizer tok = new CSVTokenizer( line, delim, "\"", true );

    if ( tok.countTokens() == 1 ) {
      parts.add( tok.nextToken() );
    } else {
      while ( ( tok.hasMoreTokens() ) ) {
        parts.add( tok.nextToken() );
      }
    }

    // When the tokenizer reports no tokens, neither branch adds anything and the result is a
    // zero-length array.
    return parts.toArray( new String[0] );
  }

}
