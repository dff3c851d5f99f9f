// Stand-in for the licence message helper: a small HTML page with a title and a message.
package com.pentaho.plugin.core;

import org.owasp.encoder.Encode;

public class LicenseMessageUtil {

  public static String getLicenseErrorTemplate( String title, String message ) {
    return "<!DOCTYPE html>\n<html><head><title>" + Encode.forHtml( title ) + "</title></head>\n<body><h1>"
        + Encode.forHtml( title ) + "</h1>\n<p>" + Encode.forHtml( message ) + "</p></body></html>\n";
  }
}
