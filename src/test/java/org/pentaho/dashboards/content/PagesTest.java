/*
 * Drives the editor and viewer pages, the render, templatecontents, xultree, xulconvert and new
 * commands and the theme files through one shared test host, and exercises theme fallback, XUL
 * overlays, tree items and template splitting directly. start adds two themes to the plugin
 * folder: "dark", which has its own stylesheet and label and falls back to 20-default for the
 * rest, and "plain", whose templates print attributes 20-default leaves out. The tests share these
 * files, and xulConvert also writes plain's theme.properties, so that file stays for any test that
 * runs after it.
 */
package org.pentaho.dashboards.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pentaho.dashboards.template.IncludeSegment;
import org.pentaho.dashboards.template.Template;
import org.pentaho.dashboards.template.TemplateParser;
import org.pentaho.dashboards.template.TemplateSegment;
import org.pentaho.dashboards.template.TextSegment;
import org.pentaho.dashboards.template.ThemeContainer;
import org.pentaho.dashboards.template.ThemeXulHelper;
import org.pentaho.dashboards.theme.ThemeLoader;
import org.pentaho.dashboards.theme.xul.ThemeXulLoader;
import org.pentaho.dashboards.theme.xul.containers.ThemeTreeCell;
import org.pentaho.dashboards.theme.xul.containers.ThemeTreeChildren;
import org.pentaho.dashboards.theme.xul.containers.ThemeTreeItem;
import org.pentaho.dashboards.theme.xul.containers.ThemeTreeRow;
import org.pentaho.host.TestHost;
import org.pentaho.platform.api.util.XmlParseException;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulException;

/** The editor and viewer pages, the page commands and theme files, through the host. */
class PagesTest {

  @TempDir
  static Path temp;

  static TestHost host;

  @BeforeAll
  static void start() throws Exception {
    // The max-age setting shows up as the Cache-Control header checked on the theme files and on
    // xulconvert.
    host = new TestHost( temp, Map.of( "max-age", "60" ) );
    // a theme of its own that falls back to 20-default
    Path dark = Files.createDirectories( host.plugin.resolve( "themes/dark/dashboards/dark" ) );
    Files.writeString( dark.resolve( "dark.css" ), "body { color: white; }" );
    // The name and priority here make the editor page list this theme as an alternate stylesheet
    // titled "Dark".
    Files.writeString( host.plugin.resolve( "themes/dark/theme.properties" ), "name=Dark\npriority=5\n" );
    // dark's own label template takes the place of 20-default's; themeFallback checks that its box
    // still comes from 20-default.
    Files.writeString( host.plugin.resolve( "themes/dark/label.html" ), "<b id=\"{id}\">{label}</b>" );
    // a theme whose templates show the placeholders that 20-default leaves out
    Path plain = Files.createDirectories( host.plugin.resolve( "themes/plain" ) );
    // Each of plain's templates prints its placeholders straight into the output, so
    // labelAndDialogAttributes and treeItems can read them back.
    Files.writeString( plain.resolve( "label.html" ), "<b style=\"{zindex}\">{label}</b>" );
    Files.writeString( plain.resolve( "dialog.html" ), "<div xmlns:pho=\"http://www.pentaho.com\" title=\"{title}\" data-accept=\"{ondialogaccept}\" "
        + "data-cancel=\"{ondialogcancel}\">{buttonlabelaccept}/{buttonlabelcancel}</div>" );
    Files.writeString( plain.resolve( "treeitem.html" ), "<li>{label}{content}</li>" );
    Files.writeString( plain.resolve( "treerow.html" ), "<i>{content}</i>" );
    Files.writeString( plain.resolve( "treecell.html" ), "{label}" );
  }

  @AfterAll
  static void stop() throws Exception {
    host.close();
  }

  /**
   * Reads a sample dashboard file from the solution's public repository folder.
   */
  private static String sample( String name ) throws Exception {
    return Files.readString( host.solution.resolve( "repository/public/" + name ) );
  }

  /**
   * Enters an admin session with the Administrator role before each request; the tests pass true
   * for the editor page and false for the viewer's rendering.
   */
  private static String page( String path, boolean print ) throws Exception {
    host.enterSession( "admin", "Administrator" );
    return host.page( path, print );
  }

  @Test
  void editorPageOfBothTemplates() throws Exception {
    // One sample uses a XUL template and the other an HTML one; both must give the same editor
    // page parts.
    for ( String name : new String[] { "sample.xdash", "sample-html.xdash" } ) {
      String page = page( "/public/" + name, true );
      assertTrue( page.startsWith( "<!DOCTYPE html>" ), page );
      assertTrue( page.contains( "<title>Sample Dashboard</title>" ), page );
      assertTrue( page.contains( "href=\"../dashboards/service/themes/20-default/20-default.css\"" ), page );
      assertTrue( page.contains( "rel=\"alternate stylesheet\" type=\"text/css\" title=\"Dark\"" ), page );
      // Besides the JSON variables, the dashboard's "region" parameter and the edit permissions
      // must be written into the page script.
      for ( String part : new String[] { "var templatesJson", "var themesJson", "var dashboardJson", "var overlayXml",
          "dashboardParameters.push([\"region\",\"East\"]);", "var editperms = {'sqlfilter':true,'urlwidget':true};" } ) {
        assertTrue( page.contains( part ), part );
      }
      // Panel_1's widget carries its values as value and label pairs.
      assertTrue( page.contains( "var dashboardWidgets = [{\"htmlobject\":\"Panel_1\",\"valuesArray\":[[\"East\",\"East\"],[\"West\",\"West\"]]," ), page );
      assertTrue( page.contains( "\"name\":\"notes\",\"text\":\"Pick a region on the left.\"" ), page );
    }
    // the overlay's titles show in the boxes of the XUL template
    assertTrue( page( "/public/sample.xdash", true ).contains( "<div class=\"title\">Region</div>" ) );
  }

  @Test
  void viewerAndEditorStayBehindTheLicence() throws Exception {
    // Without entering a session through page(), the viewer shows the licence error and the editor
    // page lacks dashboardJson.
    String viewer = host.get( "/api/repos/:public:sample.xdash/viewer" ).body();
    assertTrue( viewer.contains( "License error" ) && viewer.contains( "No valid license is installed for dashboards" ), viewer );
    assertFalse( host.get( "/api/repos/:public:sample.xdash/editor" ).body().contains( "dashboardJson" ) );
    // the viewer's rendering, behind the check
    String page = page( "/public/sample.xdash", false );
    assertTrue( page.contains( "<div id=\"Label_1\" class=\"label\" style=\"font-size:2em; \">Sales at a glance</div>" ), page );
    assertTrue( page.contains( "var xulDomJson" ) );
  }

  @Test
  void renderCommand() throws Exception {
    // render takes the dashboard XML in the post and returns a whole page with its boxes' titles.
    String page = host.post( Map.of( "command", "render", "dashboardXml", sample( "sample.xdash" ) ) );
    assertTrue( page.startsWith( "<!DOCTYPE html>" ) && page.contains( "<div class=\"title\">Notes</div>" ), page );
    // Malformed XML gives the parser's message, and no stack trace lines (a tab followed by "at
    // ").
    String garbled = host.post( Map.of( "command", "render", "dashboardXml", "<dashboard><title>x</titl" ) );
    assertTrue( garbled.contains( "must be terminated by the matching end-tag" ), garbled );
    assertFalse( garbled.contains( "\tat " ) );
  }

  @Test
  void templateContents() throws Exception {
    // The html type gives the rendered body, the json type the element tree as indented JSON
    // rooted at "window".
    String html = host.post( Map.of( "command", "templatecontents", "type", "html", "dashboardXml", sample( "sample.xdash" ) ) );
    assertTrue( html.startsWith( "<div id=\"Label_1\" class=\"label\"" ) && html.contains( "id=\"Panel_2\"" ), html );
    String json = host.post( Map.of( "command", "templatecontents", "type", "json", "dashboardXml", sample( "sample.xdash" ) ) );
    assertTrue( json.startsWith( "{\n  \"window\" : {" ) && json.contains( "\"id\" : \"Panel_1\"" ), json );
    // Without a type, the HTML-template sample is refused with ERROR_0022 wrapped in ERROR_0007.
    assertEquals( "ERROR_0007 - Error in the dashboard dashboard received from the caller: ERROR_0022 - The template two-columns.html is not a XUL template",
        host.post( Map.of( "command", "templatecontents", "dashboardXml", sample( "sample-html.xdash" ) ) ) );
  }

  @Test
  void xulTree() throws Exception {
    // width and height go into the tree's style, and each row shows an element's tag and id.
    String tree = host.post( Map.of( "command", "xultree", "width", "300", "height", "200", "dashboardXml", sample( "sample.xdash" ) ) );
    assertTrue( tree.contains( "style=\"width:300px; height:200px\"" ), tree );
    for ( String row : new String[] { "window dashboard", "label Label_1", "hbox row_1", "box Panel_1", "box Panel_2" } ) {
      assertTrue( tree.contains( ">" + row + "<" ), row );
    }
  }

  @Test
  void xulConvert() throws Exception {
    // a theme without its dashboards folder is listed too
    Files.writeString( Files.createDirectories( host.plugin.resolve( "themes/plain" ) ).resolve( "theme.properties" ), "priority=-1\n" );
    // The xul parameter names a theme and a template; the page lists the templates and themes and
    // replaces the plugin scripts placeholder.
    HttpResponse<String> response = host.get( "/api/repos/dashboards/service?command=xulconvert&xul=20-default/new-dashboard" );
    String page = response.body();
    assertTrue( page.contains( "var templatesJson" ) && page.contains( "\"path\" : \"two-columns.xul\"" ), page );
    assertTrue( page.contains( "var themesJson" ) && !page.contains( "{plugin scripts}" ), page );
    // plain has no dashboards folder but is listed once theme.properties exists.
    assertTrue( page.contains( "\"path\" : \"plain\"" ), page );
    assertEquals( "max-age=60", response.headers().firstValue( "Cache-Control" ).orElse( null ) );
  }

  @Test
  void newDashboardShowsTheUnlicensedOverlay() throws Exception {
    // the unlicensed overlay uses a prefix it doesn't declare, so the page can't be built
    assertEquals( "ERROR_0020 - Could not parse the XUL template", host.service( "command=new" ) );
  }

  @Test
  void themeFiles() throws Exception {
    HttpResponse<String> css = host.get( "/api/repos/dashboards/service/themes/20-default/20-default.css" );
    assertTrue( css.body().contains( "body" ) );
    assertEquals( "text/css", css.headers().firstValue( "Content-Type" ).orElse( null ) );
    assertEquals( "max-age=60", css.headers().firstValue( "Cache-Control" ).orElse( null ) );
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // A resource path that climbs out of the theme folder writes nothing.
    new ThemeLoader( "20-default" ).writeResource( "/../../../settings.xml", out );
    assertEquals( 0, out.size() );
  }

  @Test
  void themeFallback() throws Exception {
    // dark's own label, 20-default's box and stylesheet
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // dark has no 20-default.css, so the stylesheet comes unchanged from 20-default.
    new ThemeLoader( "dark" ).writeResource( "/20-default.css", out );
    assertEquals( Files.readString( host.plugin.resolve( "themes/20-default/dashboards/20-default/20-default.css" ) ), out.toString() );
    // With dark as the theme the label uses dark's template and the box 20-default's.
    ThemeContainer container = ThemeXulHelper.loadContainer( XmlDocumentParser.parse(
        "<window id=\"w\"><label id=\"l\" value=\"Hi\"/><box id=\"b\" title=\"T\"/></window>" ), new ThemeLoader( "dark" ) );
    String html = ThemeXulHelper.renderHtml( container.getThemeElement() );
    assertTrue( html.contains( "<b id=\"l\">Hi</b>" ) && html.contains( "<div class=\"title\">T</div>" ), html );
  }

  @Test
  void overlayPlacement() throws Exception {
    ThemeContainer container = ThemeXulHelper.loadContainer( XmlDocumentParser.parse(
        "<window id=\"w\"><hbox id=\"row\"><box id=\"a\"/><box id=\"b\"/></hbox></window>" ), new ThemeLoader( "20-default" ) );
    XulComponent root = (XulComponent) container.getThemeElement();
    // In the overlay "first" asks for position 0, "afterA" and "beforeB" name neighbours, "last"
    // names none and "lost" names an id that doesn't exist; pho:title sets the title of the
    // existing box "b", and "nobody" sits outside the row.
    new ThemeXulLoader().processOverlay( "<overlay xmlns:pho=\"http://www.pentaho.com\">"
        + "<hbox id=\"row\"><box id=\"first\" position=\"0\"/><box id=\"afterA\" insertafter=\"a\"/>"
        + "<box id=\"beforeB\" insertbefore=\"b\"/><box id=\"last\"/><box id=\"lost\" insertafter=\"nowhere\"/></hbox>"
        + "<box id=\"b\" pho:title=\"Bee\"/><box id=\"nobody\" title=\"x\"/></overlay>", root.getDocument(), container.getContainer() );
    List<String> ids = new ArrayList<>();
    for ( XulComponent child : root.getDocument().getElementById( "row" ).getChildNodes() ) {
      ids.add( child.getId() );
    }
    // The two boxes without a usable place are appended at the end in overlay order, and "nobody"
    // adds nothing to the row.
    assertEquals( List.of( "first", "a", "afterA", "beforeB", "b", "last", "lost" ), ids );
    assertEquals( "Bee", root.getDocument().getElementById( "b" ).getAttributeValue( "title" ) );
    // an overlay that isn't well-formed fails with its parse error
    XulException failed = assertThrows( XulException.class, () -> new ThemeXulLoader().processOverlay( "<overlay><hbox id=\"row\"></overlay>",
        root.getDocument(), container.getContainer() ) );
    // The parse error is kept as the cause of the XulException.
    assertInstanceOf( XmlParseException.class, failed.getCause() );
  }

  @Test
  void labelAndDialogAttributes() throws Exception {
    // With plain's templates, zindex 3 becomes the style "z-index:3; " and each dialog attribute
    // lands in its own placeholder.
    ThemeContainer container = ThemeXulHelper.loadContainer( XmlDocumentParser.parse( "<window id=\"w\"><label id=\"l\" value=\"Hi\" zindex=\"3\"/>"
        + "<dialog id=\"d\" title=\"T\" ondialogaccept=\"ok()\" ondialogcancel=\"no()\" buttonlabelaccept=\"OK\" buttonlabelcancel=\"Cancel\"/>"
        + "</window>" ), new ThemeLoader( "plain" ) );
    String html = ThemeXulHelper.renderHtml( container.getThemeElement() );
    assertTrue( html.contains( "<b style=\"z-index:3; \">Hi</b>" ), html );
    assertTrue( html.contains( " title=\"T\" data-accept=\"ok()\" data-cancel=\"no()\">OK/Cancel</div>" ), html );
  }

  @Test
  void treeItems() throws Exception {
    // children below a tree item remove their items
    ThemeContainer container = ThemeXulHelper.loadContainer( XmlDocumentParser.parse( "<window id=\"w\"><tree id=\"t\"><treechildren>"
        + "<treeitem container=\"true\"><treerow><treecell label=\"a\"/></treerow><treechildren id=\"kids\"/></treeitem>"
        + "</treechildren></tree></window>" ), new ThemeLoader( "plain" ) );
    // The inner treechildren is found by its id through the document.
    ThemeTreeChildren kids = (ThemeTreeChildren) ( (XulComponent) container.getThemeElement() ).getDocument().getElementById( "kids" );
    kids.addNewRow();
    kids.addNewRow();
    // The first removal is by index and the second by the item itself, emptying the list before
    // one more row is added.
    kids.removeItem( 0 );
    kids.removeItem( kids.getItem( 0 ) );
    kids.addNewRow();
    kids.removeAll();
    // After removeAll both the item count and the child nodes are empty, so neither list keeps a
    // removed row.
    assertEquals( 0, kids.getItemCount() );
    assertEquals( 0, kids.getChildNodes().size() );
    // an item made from a row holds and renders it once
    ThemeTreeRow row = new ThemeTreeRow( kids );
    ThemeTreeCell cell = new ThemeTreeCell( row );
    cell.setLabel( "b" );
    row.addCell( cell );
    ThemeTreeItem item = new ThemeTreeItem( row );
    kids.addItem( item );
    // The item's only child node is the row it was made from.
    assertEquals( List.of( row ), item.getChildNodes() );
    item.setThemeLoader( new ThemeLoader( "plain" ) );
    StringBuilder html = new StringBuilder();
    item.getHtml( html );
    // plain prints the item as its label then its content: "b", followed by the row rendered once
    // as <i>b</i> from the cell's label.
    assertEquals( "<li>b<i>b</i></li>", html.toString() );
  }

  @Test
  void templateSegments() {
    // The head holds a title, both marker comments and an include; the body holds an editable
    // include whose path has spaces around it, and the script marker.
    Template template = TemplateParser.splitSegments( "<html><HEAD><Title>old</title>"
        + "<!-- {plugin scripts} --><!-- {dashboard theme} -->{include:a.html}</head>"
        + "<body>{edit:include: b.html }<!-- {dashboard script} -->end</body></html>", new Template() );
    List<String> kinds = new ArrayList<>();
    for ( TemplateSegment segment : template.getSegments() ) {
      // Each segment is recorded as its class name without "Segment", plus the text of a text
      // segment or the path of an include, marked when it is editable.
      String kind = segment.getClass().getSimpleName().replace( "Segment", "" );
      if ( segment instanceof TextSegment ) {
        kind += ":" + segment.getContent();
      } else if ( segment instanceof IncludeSegment ) {
        kind += ( (IncludeSegment) segment ).isEditable() ? ":edit:" : ":" ;
        kind += ( (IncludeSegment) segment ).getPath();
      }
      kinds.add( kind );
    }
    // the theme tag after the plugin scripts is searched first, so the plugin scripts tag stays text
    assertEquals( List.of( "Text:<html><HEAD><Title>", "Title", "Text:</title><!-- {plugin scripts} -->", "Theme",
        "Text:", "Include:a.html", "Text:</head><body>", "Include:edit:b.html", "Text:", "Script", "Text:end</body></html>" ), kinds );
  }
}
