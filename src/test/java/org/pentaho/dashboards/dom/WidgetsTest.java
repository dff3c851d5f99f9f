/*
 * Parses dashboard widget XML through DashboardDomHelper.parseWidget, then checks the script text
 * each widget appends and the HTML its POV renderer writes. One test instead renders a whole
 * dashboard through a running host, which is made once for the class and closed after all tests.
 * Builders produce the XML: pov wraps a provider and a control in a fixed region widget, list
 * writes a List provider, and option writes one expected option line. The Global case leaves a
 * platform global parameter set for the rest of the class.
 */
package org.pentaho.dashboards.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Map;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pentaho.dashboards.model.Component;
import org.pentaho.dashboards.model.XactionComponent;
import org.pentaho.dashboards.pov.ListOptionProvider;
import org.pentaho.dashboards.pov.Pov;
import org.pentaho.host.TestHost;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoSystem;

/** Widgets parsed from their dashboard elements: their script content and the POV's select markup. */
class WidgetsTest {

  @TempDir
  static Path temp;

  static TestHost host;

  /**
   * A Select control without includeempty, so the rendered list has no empty first option.
   */
  static final String SELECT = "<control><type>Select</type></control>";

  @BeforeAll
  static void start() throws Exception {
    host = new TestHost( temp );
  }

  @AfterAll
  static void stop() throws Exception {
    host.close();
  }

  /**
   * Returns null for a widget it does not support, as the last checks of the first test show.
   */
  private static Component widget( String xml ) throws Exception {
    return DashboardDomHelper.parseWidget( XmlDocumentParser.parse( xml ).getRootElement() );
  }

  /**
   * Every POV built here has the id region, the title Region and a region broadcast of East.
   */
  private static Pov pov( String provider, String control ) throws Exception {
    return (Pov) widget( "<pov-widget><id>region</id><title>Region</title><broadcasts><broadcast><name>region</name>"
        + "<value>East</value></broadcast></broadcasts>" + provider + control + "</pov-widget>" );
  }

  /** A List provider of "label=value" options; "label" alone has no value element. */
  private static String list( String... options ) {
    StringBuilder sb = new StringBuilder( "<optionprovider><type>List</type><options>" );
    for ( String option : options ) {
      // The limit of -1 keeps a trailing empty part: "A=" splits into A and an empty string and
      // writes an empty value element, while "A" gives one part and writes none.
      String[] parts = option.split( "=", -1 );
      sb.append( "<option><label>" ).append( parts[0] ).append( "</label>" )
          .append( parts.length > 1 ? "<value>" + parts[1] + "</value>" : "" ).append( "</option>" );
    }
    return sb.append( "</options></optionprovider>" ).toString();
  }

  /**
   * Expected markup of one rendered option, class before value and ending in a newline; stripe is
   * odd or even.
   */
  private static String option( String stripe, String value, String label ) {
    return "<option class=\"POV_select_option POV_select_option_" + stripe + "\" value=\"" + value + "\">" + label + "</option>\n";
  }

  /**
   * Every call on the proxy returns the map's entry for its first argument, so an attribute looked
   * up by name gets the mapped value, or null when absent.
   */
  private static IPentahoSession session( Map<String, Object> attributes ) {
    return (IPentahoSession) Proxy.newProxyInstance( WidgetsTest.class.getClassLoader(),
        new Class<?>[] { IPentahoSession.class }, ( proxy, method, args ) -> attributes.get( args[0] ) );
  }

  /**
   * Rows of labels only; getResultSet(null) turns them into the list stored as a session attribute
   * or a global parameter.
   */
  private static ListOptionProvider labels( String... labels ) {
    ListOptionProvider provider = new ListOptionProvider( false );
    for ( String label : labels ) {
      provider.addRow( label );
    }
    return provider;
  }

  @Test
  void widgetsWriteTheirContentAndThePovItsSelect() throws Exception {
    Component xaction = widget( "<xaction-widget><id>sales</id><xaction-ref>/public/sales.xaction</xaction-ref><parameters>"
        + "<parameter><name>region</name><value>East</value><mapping>r</mapping><mapping>s</mapping></parameter>"
        + "<parameter><name>year</name><value>2024</value></parameter></parameters></xaction-widget>" );
    assertTrue( xaction instanceof XactionComponent );
    StringBuilder sb = new StringBuilder();
    xaction.appendContent( sb );
    // The content must name the year parameter, carry the mapping s of region, and state the
    // widget type and its action path.
    for ( String part : new String[] { "\"name\" : \"year\"", "\"mapto\" : \"s\"", "type: 'xaction'",
        "'action-ref': '/public/sales.xaction'" } ) {
      assertTrue( sb.toString().contains( part ), sb.toString() );
    }
    // the parameters set whole as broadcasts, and no parameters
    xaction.setBroadcasts( xaction.getParameters() );
    xaction.setParameters( Map.of() );
    sb = new StringBuilder();
    xaction.appendContent( sb );
    // Once the parameters are empty, year must appear after the broadcasts key and no mapping is
    // written at all.
    int broadcasts = sb.indexOf( "\"broadcasts\"" );
    assertTrue( sb.indexOf( "\"name\" : \"year\"" ) > broadcasts && sb.indexOf( "\"mapto\"" ) < 0, sb.toString() );

    // West has no value while the others have one: its row is left out whole
    Pov pov = pov( list( "East=E", "West", "North=N" ), "<control><type>Select</type><includeempty>true</includeempty></control>" );
    sb = new StringBuilder();
    pov.appendContent( sb );
    for ( String part : new String[] { "type: 'pov'", "placementid : \"region\"", "\"label\" : \"North\",\n            \"value\" : \"N\"",
        "\"includeempty\" : \"true\"" } ) {
      assertTrue( sb.toString().contains( part ), sb.toString() );
    }
    // The empty option takes the odd stripe, so East is even and North odd; with West dropped only
    // two rows follow it.
    String select = "<!-- start SelectPovRenderer -->\n<table>\n<tr>\n<td>Region</td>\n</tr>\n<tr>\n<td>\n<select id=\"region\" "
        + "onChange=\"pentahoDashboardController.povChanged( 'region', this.options[this.selectedIndex].value );\" class=\"POV_Select\">\n"
        + "<option value=\"\" class=\"POV_select_option POV_select_option_odd\">(none)</option>\n" + option( "even", "E", "East" )
        + option( "odd", "N", "North" ) + "</select>\n</td>\n</tr>\n</table>\n<!-- end SelectPovRenderer -->\n";
    // With false the renderer writes the whole table between its start and end comments; with
    // true, as used below, only the option lines.
    assertEquals( select, pov.getRenderer().renderToString( null, session( Map.of() ), false ) );
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    pov.getRenderer().writeTo( null, session( Map.of() ), out, false );
    assertEquals( select, out.toString() );

    // a Global provider: the session's list wins over the platform's global one
    Pov global = pov( "<optionprovider><type>Global</type><listid>regions</listid></optionprovider>", SELECT );
    ( (SimpleParameterProvider) PentahoSystem.getGlobalParameters() ).setParameter( "regions", labels( "South" ).getResultSet( null ) );
    // A session attribute that is a result set is used in place of the global South list.
    assertEquals( option( "odd", "East", "East" ) + option( "even", "West", "West" ),
        global.getRenderer().renderToString( null, session( Map.of( "regions", labels( "East", "West" ).getResultSet( null ) ) ), true ) );
    // A session attribute that is a plain string is not used, so the global South list is
    // rendered.
    assertEquals( option( "odd", "South", "South" ),
        global.getRenderer().renderToString( null, session( Map.of( "regions", "East,West" ) ), true ) );

    // an xaction widget without its action, a widget of no known type
    assertNull( widget( "<xaction-widget><id>sales</id></xaction-widget>" ) );
    assertNull( widget( "<chart-widget><id>sales</id></chart-widget>" ) );
  }

  @Test
  void trueFalseAndNullTextsStayTextInTheRenderedWidgets() throws Exception {
    String widgets = "<widget><type>select</type><valuesArray>true</valuesArray><valuesArray>Yes</valuesArray><valuesArray>false"
        + "</valuesArray><valuesArray>No</valuesArray><parameters><parameter0><name>flag</name><var>flag</var><const>true</const>"
        + "</parameter0></parameters></widget><widget><type>select</type><valuesArray>null</valuesArray><valuesArray>None"
        + "</valuesArray><parameters><parameter0><name>region</name><var>region</var><const>null</const></parameter0><parameter1><name>year"
        + "</name><var>null</var><const>2024</const></parameter1></parameters></widget>";
    // Posts a render command with the whole dashboard XML and searches the returned page for the
    // widgets' JSON.
    String page = host.post( Map.of( "command", "render", "dashboardXml", "<dashboard><title>T</title><template-ref>two-columns.xul"
        + "</template-ref><theme-ref>20-default</theme-ref><widgets>" + widgets + "</widgets></dashboard>" ) );
    // The texts true and false stay quoted strings; in valuesArray the text null becomes a JSON
    // null, but as a parameter's const or var it becomes an empty string, as region's const and
    // year's var show.
    for ( String part : new String[] { "\"valuesArray\":[[\"true\",\"Yes\"],[\"false\",\"No\"]]", "[[\"flag\",\"flag\",\"true\"]]",
        "\"valuesArray\":[[null,\"None\"]]", "[[\"region\",\"region\",\"\"],[\"year\",\"\",\"2024\"]]" } ) {
      assertTrue( page.contains( part ), page );
    }
  }

  @Test
  void optionStripesAndTheValueColumn() throws Exception {
    // no empty option: the first row is odd; every value empty: label only, so the label is submitted
    assertEquals( option( "odd", "A", "A" ) + option( "even", "B", "B" ),
        pov( list( "A=", "B=" ), SELECT ).getRenderer().renderToString( null, null, true ) );
    // one value given: a value column, so an empty value stays empty; an option without a label is dropped
    assertEquals( option( "odd", "", "A" ) + option( "even", "b", "B" ),
        pov( list( "A=", "B=b" ).replace( "</options>", "<option><value>c</value></option></options>" ), SELECT )
            .getRenderer().renderToString( null, null, true ) );
  }

  @Test
  void unknownProviderOrControlTypeIsRefused() {
    assertEquals( "ERROR_0002 - Unsupported option provider type Query", assertThrows( IllegalArgumentException.class,
        () -> pov( "<optionprovider><type>Query</type></optionprovider>", SELECT ) ).getMessage() );
    // An empty provider string leaves the widget with no provider, and the message names the
    // widget id region.
    assertEquals( "ERROR_0001 - Undefined option provider region",
        assertThrows( IllegalArgumentException.class, () -> pov( "", SELECT ) ).getMessage() );
    assertEquals( "ERROR_0004 - Unsupported control type Radio", assertThrows( IllegalArgumentException.class,
        () -> pov( list( "A" ), "<control><type>Radio</type></control>" ) ).getMessage() );
  }
}
