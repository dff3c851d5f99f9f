// Stand-in for the licence module's XML parse exception.
package com.pentaho.commons.dsc;

public class XmlParseException extends Exception {

  private static final long serialVersionUID = 1L;
}
