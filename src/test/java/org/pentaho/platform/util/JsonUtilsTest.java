/*
 * Parses small XML documents with XmlDocumentParser, turns them into text with JsonUtils.toJson
 * and checks that text, mostly by reading it back with org.json.
 */
package org.pentaho.platform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;

/** A dom4j document as JSON text. */
class JsonUtilsTest {

  @Test
  void documentBecomesJson() throws Exception {
    // The root element dashboard-info comes out under the key dashboardInfo. Attributes and child
    // elements both become members of its object.
    JSONObject json = new JSONObject( JsonUtils.toJson( XmlDocumentParser.parse( "<dashboard-info version=\"2\"><title>Sales \"Q1\"</title>"
        + "<widgets><widget id=\"a\"/><widget id=\"b\">text</widget></widgets><empty/></dashboard-info>" ) ) ).getJSONObject( "dashboardInfo" );
    assertEquals( "2", json.getString( "version" ) );
    assertEquals( "Sales \"Q1\"", json.getString( "title" ) );
    // The repeated widget children of widgets come out as an array of one-member objects, each
    // {"widget": {...}}. Element text sits under "text" beside the attributes.
    JSONArray widgets = json.getJSONArray( "widgets" );
    assertEquals( "a", widgets.getJSONObject( 0 ).getJSONObject( "widget" ).getString( "id" ) );
    assertEquals( "text", widgets.getJSONObject( 1 ).getJSONObject( "widget" ).getString( "text" ) );
    // An element with no attributes, children or text becomes JSON null.
    assertTrue( json.isNull( "empty" ) );
  }

  @Test
  void aNameRepeatedAmongOthersKeepsItsCommas() throws Exception {
    // Compared as text because org.json rejects duplicate keys: a repeated b beside another name
    // stays as repeated members, each followed by its comma except the last.
    assertEquals( "\n  { \"r\" : {\n    \"a\" : null,\n    \"b\" : \"1\",\n    \"b\" : \"2\"\n    }\n  }",
        JsonUtils.toJson( XmlDocumentParser.parse( "<r><a/><b>1</b><b>2</b></r>" ) ) );
  }

  @Test
  void anArrayHoldsItsAttributesAndTextOnlyMembersInBraces() throws Exception {
    // An element with attributes and repeated children becomes an array. Its first member holds
    // the attributes, and then there is one braced object per child.
    String text = JsonUtils.toJson( XmlDocumentParser.parse( "<notes by=\"Ann\"><note>It's Q&amp;A</note><note/></notes>" ) );
    JSONArray notes = new JSONObject( text ).getJSONArray( "notes" );
    assertEquals( "Ann", notes.getJSONObject( 0 ).getString( "by" ) );
    // The &amp; entity comes out decoded, and the apostrophe is left as it is.
    assertEquals( "It's Q&A", notes.getJSONObject( 1 ).getString( "note" ) );
    assertTrue( notes.getJSONObject( 2 ).isNull( "note" ) );
    // JSON has no \' escape
    assertTrue( text.contains( "\"It's Q&A\"" ), text );
  }
}
