// Stand-in for the platform's MIME helper: the MIME type of a file name's extension.
package org.pentaho.platform.util.web;

import java.util.Locale;
import java.util.Map;

public class MimeHelper {

  private static final Map<String, String> TYPES = Map.of( "html", "text/html", "css", "text/css", "js",
      "text/javascript", "png", "image/png", "gif", "image/gif", "jpg", "image/jpeg", "xml", "text/xml", "json",
      "application/json", "txt", "text/plain" );

  public static String getMimeTypeFromFileName( String fileName ) {
    String extension = fileName.substring( fileName.lastIndexOf( '.' ) + 1 ).toLowerCase( Locale.ROOT );
    return TYPES.getOrDefault( extension, "application/octet-stream" );
  }
}
