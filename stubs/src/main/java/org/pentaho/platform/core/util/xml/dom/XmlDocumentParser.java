// Stand-in for the platform's XML helper (dom4j): parse, read a node's text by XPath, write,
// and copy a document under a new root name.
package org.pentaho.platform.core.util.xml.dom;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.pentaho.platform.api.util.XmlParseException;

public class XmlDocumentParser {

  public static Document parse( String xml ) throws XmlParseException {
    if ( xml == null ) {
      throw new XmlParseException( "No XML text to parse", null );
    }
    try {
      return new SAXReader().read( new StringReader( xml ) );
    } catch ( DocumentException e ) {
      throw new XmlParseException( e.getMessage(), e );
    }
  }

  public static Document parse( InputStream in ) throws XmlParseException {
    if ( in == null ) {
      throw new XmlParseException( "No XML stream to parse", null );
    }
    try {
      return new SAXReader().read( in );
    } catch ( DocumentException e ) {
      throw new XmlParseException( e.getMessage(), e );
    }
  }

  /** The text of the first node the XPath selects from the given node, or the default when none. */
  public static String getNodeText( String xpath, Node node, String defaultValue ) {
    Node found = node.selectSingleNode( xpath );
    return found == null ? defaultValue : found.getText();
  }

  public static String getNodeText( String xpath, Node node ) {
    return getNodeText( xpath, node, null );
  }

  public static void write( Document doc, OutputStream out, String encoding, boolean suppressDeclaration )
    throws IOException {
    OutputFormat format = new OutputFormat();
    format.setEncoding( encoding );
    format.setSuppressDeclaration( suppressDeclaration );
    XMLWriter writer = new XMLWriter( out, format );
    writer.write( doc );
    writer.flush();
  }

  /** A copy of the document whose root element takes the given name. */
  public static Document renameRoot( Document doc, String rootName ) {
    Document copy = (Document) doc.clone();
    copy.getRootElement().setName( rootName );
    return copy;
  }
}
