/*
 * Posts the service's data commands (executeQuery, list, listmql, dataGrid, doChart,
 * xactionparams) to a test host and its sample SALES data, and calls DashboardRenderer's parameter
 * parsing directly. One host is started before all tests and closed after them. The permission
 * test closes that shared host and starts a new one in its finally block, so later tests and the
 * final close still find a running host.
 */
package org.pentaho.dashboards.content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pentaho.host.TestHost;

/** The data commands of the service, through the host and its sample database. */
class DataCommandsTest {

  /**
   * A metadata query over SALES with two columns, the amount formatted by a number mask, and a
   * condition that ties REGION to the parameter "region"; listmql and dataGrid both run it.
   */
  private static final String QUERY_DOCUMENT = "<query><datasource>SampleData</datasource><table>SALES</table>"
      + "<column id=\"REGION\"><name>Region</name></column>"
      + "<column id=\"AMOUNT\" type=\"Numeric\" mask=\"#,##0.00\"><name>Amount</name></column>"
      + "<condition column=\"REGION\" parameter=\"region\"/></query>";

  @TempDir
  static Path temp;

  static TestHost host;

  @BeforeAll
  static void start() throws Exception {
    host = new TestHost( temp );
  }

  @AfterAll
  static void stop() throws Exception {
    host.close();
  }

  /**
   * Counts "<Row>" occurrences by splitting on them; limit -1 keeps trailing empty pieces, so n
   * occurrences always give n+1 pieces, e.g. "<Row>a<Row>b" gives 3 pieces and so 2 rows, and text
   * without any gives 0.
   */
  private static int rows( String xml ) {
    return xml.split( "<Row>", -1 ).length - 1;
  }

  @Test
  void executeQueryBindsDollarParameters() throws Exception {
    // Unfiltered the sample table has six rows; the next query binds the posted "$region" to
    // ${region}, leaving the two East rows.
    String all = host.post( Map.of( "command", "executeQuery", "datasource", "SampleData",
        "query", "select REGION, AMOUNT from SALES" ) );
    assertEquals( 6, rows( all ) );
    String east = host.post( Map.of( "command", "executeQuery", "datasource", "SampleData",
        "query", "select REGION, AMOUNT from SALES where REGION = ${region}", "$region", "East" ) );
    assertEquals( 2, rows( east ) );
    assertFalse( east.contains( "West" ) );
    // Column metadata indexes count from zero, so AMOUNT, the second selected column, has index 1.
    assertTrue( east.startsWith( "<results>" ) && east.contains( "<ColumnMetaData index=\"1\" name=\"AMOUNT\"" ), east );
    // a number stays a number: the comparison is numeric, not textual
    assertEquals( 2, rows( host.post( Map.of( "command", "executeQuery", "datasource", "SampleData",
        "query", "select ID from SALES where AMOUNT > ${min}", "$min", "900" ) ) ) );
    // several values become an array, strings or numbers
    assertEquals( 4, rows( host.service( "command=executeQuery&datasource=SampleData"
        + "&query=select%20ID%20from%20SALES%20where%20REGION%20in%20(%24%7Br%7D)&$r=East&$r=West" ) ) );
    // The query string repeats $i with numeric values, which bind as numbers and match IDs 1 and
    // 4.
    assertEquals( 2, rows( host.service( "command=executeQuery&datasource=SampleData"
        + "&query=select%20ID%20from%20SALES%20where%20ID%20in%20(%24%7Bi%7D)&$i=1&$i=4" ) ) );
  }

  @Test
  void listOrdersTheColumnsAndDropsRowsForHeaders() throws Exception {
    // validx picks REGION (column 1) and lblidx PRODUCT (column 0); the row puts the value column
    // first, so East comes before Widgets.
    String list = host.post( Map.of( "command", "list", "datasource", "SampleData",
        "query", "select PRODUCT, REGION from SALES where ID = 1", "validx", "1", "lblidx", "0" ) );
    assertTrue( list.contains( "<Row><Col>East</Col><Col>Widgets</Col></Row>" ), list );
    // With headersOnly the answer carries the column metadata but no ResultSet.
    String headers = host.post( Map.of( "command", "list", "datasource", "SampleData",
        "query", "select PRODUCT, REGION from SALES", "validx", "0", "lblidx", "1", "headersOnly", "true" ) );
    assertTrue( headers.contains( "<ColumnMetaData index=\"1\" name=\"REGION\"" ), headers );
    assertFalse( headers.contains( "ResultSet" ) );
  }

  @Test
  void listWithoutSqlPermissionRunsOnlySavedQueries( @TempDir Path other ) throws Exception {
    // The shared host is closed first; the guest host runs in its own folder as user "guest" with
    // only the Authenticated role.
    host.close();
    try ( TestHost guest = new TestHost( other, Map.of(), "user", "guest", "roles", "Authenticated" ) ) {
      String widget = "<widget><type>select</type><name>regions</name><parameters>"
          + "<parameter0><name>datasource</name><var></var><const>SampleData</const></parameter0>"
          + "<parameter1><name>query</name><var></var><const>select distinct REGION from SALES where REGION like 'W__dollar_%'</const></parameter1>"
          + "</parameters></widget>";
      // A saved dashboard whose "regions" widget keeps its datasource and query as constant
      // parameters.
      Files.writeString( guest.solution.resolve( "repository/public/regions.xdash" ),
          "<dashboard><title>Regions</title><widgets>" + widget + "</widgets></dashboard>" );
      String sql = "select * from SALES";
      // A new dashboard, an empty xdash and a plain executeQuery are each refused with the same
      // ERROR_0023 message.
      assertEquals( "ERROR_0023 - You do not have permission to run SQL queries",
          guest.post( Map.of( "command", "list", "datasource", "SampleData", "query", sql, "xdash", "NEW_DASHBOARD" ) ) );
      assertEquals( "ERROR_0023 - You do not have permission to run SQL queries",
          guest.post( Map.of( "command", "list", "datasource", "SampleData", "query", sql, "xdash", "" ) ) );
      assertEquals( "ERROR_0023 - You do not have permission to run SQL queries",
          guest.post( Map.of( "command", "executeQuery", "datasource", "SampleData", "query", sql ) ) );
      // The posted datasource and query differ from the saved ones; the answer carries the REGION
      // column of the widget's saved query.
      String saved = guest.post( Map.of( "command", "list", "datasource", "None", "query", sql,
          "xdash", "/public/regions.xdash", "component", "regions" ) );
      assertEquals( 0, rows( saved ) ); // 'W$%' after the saved escapes are undone
      assertTrue( saved.contains( "name=\"REGION\"" ), saved );
      // A component name the dashboard doesn't contain gives ERROR_0000 naming both the component
      // and the dashboard.
      assertEquals( "ERROR_0000 - Could not find the component other in the dashboard /public/regions.xdash",
          guest.post( Map.of( "command", "list", "query", sql, "xdash", "/public/regions.xdash", "component", "other" ) ) );
    } finally {
      // Runs even when an assertion fails, so the shared host is back for the other tests and for
      // the final close; the "again" subfolder keeps it apart from the closed host's files.
      host = new TestHost( temp.resolve( "again" ) );
    }
  }

  @Test
  void metadataQueries() throws Exception {
    // The "$region" value West reaches the query's region condition, giving two rows.
    String list = host.post( Map.of( "command", "listmql", "mql", QUERY_DOCUMENT, "lblidx", "1", "$region", "West" ) );
    assertEquals( 2, rows( list ) );
    assertTrue( list.contains( "name=\"AMOUNT\"" ), list );
    // dataGrid takes its parameters in name::>value form; East gives two rows with amounts
    // formatted by the mask, and each header takes its name from the column's name element and its
    // id from the id attribute.
    String grid = host.post( Map.of( "command", "dataGrid", "query", QUERY_DOCUMENT, "parameters", "region::>East" ) );
    assertEquals( "{\"headers\":[{\"name\":\"Region\",\"id\":\"REGION\"},{\"name\":\"Amount\",\"id\":\"AMOUNT\"}],"
        + "\"data\":[[[\"East\"],[\"1,200.50\"]],[[\"East\"],[\"830.00\"]]]}", grid );
  }

  @Test
  void chartBlock() throws Exception {
    // paramName ends up inside a fireChartEvents call in the returned HTML, where its quotes
    // appear as &#39;.
    String chart = host.post( Map.of( "command", "doChart", "chartModel", "{\"type\":\"bar\"}",
        "chartDataModel", "{\"rows\":1}", "width", "300", "height", "200", "paramName", "region" ) );
    assertTrue( chart.contains( "width:300px;height:200px" ), chart );
    assertTrue( chart.contains( "fireChartEvents({&#39;region&#39;: &#39;{series}&#39;" ), chart );
    // The apostrophe in the parameter name is escaped before it goes into the quoted script
    // string, so it cannot end that string.
    String quoted = host.post( Map.of( "command", "doChart", "chartModel", "{}", "chartDataModel", "{}", "paramName", "it's" ) );
    assertTrue( quoted.contains( "fireChartEvents({&#39;it%5Cx27s&#39;: &#39;{series}&#39;" ), quoted );
    // A width of 0 gives a block with no div at all.
    String none = host.post( Map.of( "command", "doChart", "chartModel", "{}", "chartDataModel", "{}", "width", "0" ) );
    assertFalse( none.contains( "<div" ), none );
  }

  @Test
  void actionSequenceParameters() throws Exception {
    // The JSON lists contentLinkParameters before "parameters", so the text between the two keys
    // holds only the link parameters and the rest only the request parameters.
    String json = host.service( "command=xactionparams&xactionref=/public/sales.xaction" );
    String links = json.substring( json.indexOf( "contentLinkParameters" ), json.indexOf( "\"parameters\"" ) );
    assertTrue( links.contains( "\"name\" : \"product\"" ) && links.contains( "\"value\" : \"Widgets\"" ), json );
    String request = json.substring( json.indexOf( "\"parameters\"" ) );
    assertTrue( request.contains( "\"name\" : \"region\"" ) && request.contains( "\"name\" : \"minAmount\"" ), json );
    assertTrue( request.contains( "\"type\" : \"integer\"" ) && request.contains( "\"hasdefault\" : true" ), json );
    // A path with no action sequence gives an empty body.
    assertEquals( "", host.service( "command=xactionparams&xactionref=/public/none.xaction" ) );
  }

  @Test
  void parameterMapForm() {
    // Entries are split on <||> and names from values on ::>; "a" twice gives an array of both
    // values, "b" with an empty value an empty array, "broken" without a separator is left out and
    // a single "c" stays a plain string, so three keys remain.
    Map<String, Object> map = new DashboardRenderer().parseParameterMap( "a::>1<||>a::>2<||>b::><||>broken<||>c::>x" );
    assertArrayEquals( new Object[] { "1", "2" }, (Object[]) map.get( "a" ) );
    assertArrayEquals( new Object[0], (Object[]) map.get( "b" ) );
    assertEquals( "x", map.get( "c" ) );
    assertEquals( 3, map.size() );
  }

  @Test
  void queryParameterValuesThatAreNotText() {
    // An Object[] of Longs under "$ids" keeps its numbers in the extracted parameter's value, not
    // strings.
    java.util.List<pt.webdetails.cda.dataaccess.Parameter> parameters = new DashboardRenderer().extractQueryParameters(
        new org.pentaho.platform.engine.core.solution.SimpleParameterProvider( Map.of( "$ids", new Object[] { 1L, 4L } ) ) );
    assertArrayEquals( new Object[] { 1L, 4L }, (Object[]) parameters.get( 0 ).getValue() );
  }
}
