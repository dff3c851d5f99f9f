/*
 * Writes three HtmlMarkup elements into shared builders: one with both parts and two with one part
 * null, showing that parts join in order and a null part adds nothing.
 */
package org.pentaho.dashboards.theme.xul;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Literal markup elements. */
class HtmlMarkupTest {

  @Test
  void markupWritesItsHtmlAndScriptLeavingOutANullPart() {
    StringBuilder html = new StringBuilder();
    StringBuilder script = new StringBuilder();
    for ( HtmlMarkup markup : new HtmlMarkup[] { new HtmlMarkup( "<b>1</b>", "var a;" ), new HtmlMarkup( "<i>2</i>", null ),
        new HtmlMarkup( null, "var b;" ) } ) {
      markup.getHtml( html );
      markup.getScript( Map.of(), script );
    }
    assertEquals( "<b>1</b><i>2</i>", html.toString() );
    assertEquals( "var a;var b;", script.toString() );
  }
}
