// Stand-in for the platform's XML parse exception (checked).
package org.pentaho.platform.api.util;

public class XmlParseException extends Exception {

  private static final long serialVersionUID = 1L;

  public XmlParseException( String message, Throwable cause ) {
    super( message, cause );
  }
}
