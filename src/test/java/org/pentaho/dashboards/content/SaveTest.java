/*
 * Tests the dashboard save command end to end through a TestHost rooted in a JUnit temporary
 * folder. Each test posts a form built by save, then checks the answer string and whether
 * repository/public/sales.xdash was written. One case saves and reopens a dashboard to show how @
 * and $ are stored escaped and shown restored, and how a second save replaces the first. Other
 * cases cover the roles and users that SQL-query and URL widgets need, kiosk mode, malformed
 * widget JSON and the edit permissions written into the page. The permission handlers read the
 * session the host last entered, so enterSession must come before each check.
 */
package org.pentaho.dashboards.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pentaho.host.TestHost;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;

/** Saving dashboards through the host, with the permission checks and kiosk mode. */
class SaveTest {

  /**
   * The title holds @ and $ so that their escaping on save and restoring on load can be seen.
   * valuesArray is a flat list of four strings, which the page later shows as two pairs.
   */
  private static final String SELECT = "{\"name\":\"region\",\"type\":\"select\",\"title\":\"Region @ $home\","
      + "\"htmlobject\":\"Panel_1\",\"valuesArray\":[\"East\",\"East\",\"West\",\"West\"],"
      + "\"parameters\":{\"parameter0\":{\"name\":\"region\",\"var\":\"region\",\"const\":\"\"}}}";
  /**
   * A second widget with @ and $, this time in its text body, so escaping is checked outside the
   * title as well.
   */
  private static final String TEXT = "{\"name\":\"notes\",\"type\":\"text\",\"htmlobject\":\"Panel_2\",\"text\":\"mail me@example.com, costs $5\"}";
  /**
   * Datasource and query come in as constants; a guest with only the Authenticated role is refused
   * with ERROR_0026 when saving this widget.
   */
  private static final String QUERY = "{\"name\":\"regions\",\"type\":\"select\",\"parameters\":{"
      + "\"parameter0\":{\"name\":\"datasource\",\"var\":\"\",\"const\":\"SampleData\"},"
      + "\"parameter1\":{\"name\":\"query\",\"var\":\"\",\"const\":\"select REGION from SALES\"}}}";
  /**
   * A widget of the URL component type; saving it without URL widget permission answers
   * ERROR_0029.
   */
  private static final String URL = "{\"name\":\"site\",\"type\":\"PentahoUrlComponent\",\"url\":\"http://example.com\"}";

  /**
   * JUnit makes a new folder for each test method, so no host sees a sales.xdash left by another
   * test.
   */
  @TempDir
  Path temp;

  /**
   * Builds the save form: dashboard XML with the given title, a fixed template and theme, and each
   * widget's JSON in its own widget element. action_name sales and path /public decide where the
   * file lands, which sales resolves.
   */
  private static Map<String, String> save( String title, String... widgets ) {
    StringBuilder xml = new StringBuilder( "<dashboard><title>" + title + "</title><template-ref>two-columns.xul</template-ref>"
        + "<theme-ref>20-default</theme-ref>" );
    for ( String widget : widgets ) {
      // URL-encoding as UTF-8 turns the JSON's quotes, braces and spaces into percent escapes, so
      // the widget travels as plain element text.
      xml.append( "<widget>" ).append( URLEncoder.encode( widget, StandardCharsets.UTF_8 ) ).append( "</widget>" );
    }
    xml.append( "</dashboard>" );
    return Map.of( "command", "save", "action_name", "sales", "path", "/public", "dashboardXml", xml.toString() );
  }

  /**
   * The file that a save with action_name sales under /public leaves in the host's solution
   * folder.
   */
  private static Path sales( TestHost host ) {
    return host.solution.resolve( "repository/public/sales.xdash" );
  }

  @Test
  void saveThenEdit() throws Exception {
    try ( TestHost host = new TestHost( temp ) ) {
      assertEquals( "Success", host.post( save( "Sales", SELECT, TEXT ) ) );
      String saved = Files.readString( sales( host ) );
      // The stored form writes @ as __at_ and $ as __dollar_. The widgets are nested inside a
      // widgets element.
      assertTrue( saved.contains( "<widgets><widget>" ) && saved.contains( "<title>Region __at_ __dollar_home</title>" ), saved );
      assertTrue( saved.contains( "<text>mail me__at_example.com, costs __dollar_5</text>" ), saved );
      // Opening the page requires a session, here an admin with the Administrator role.
      host.enterSession( "admin", "Administrator" );
      String page = host.page( "/public/sales.xdash", true );
      assertTrue( page.contains( "\"title\":\"Region @ $home\"" ) && page.contains( "\"text\":\"mail me@example.com, costs $5\"" ), page );
      // The flat list East,East,West,West comes back as consecutive pairs,
      // [[East,East],[West,West]].
      assertTrue( page.contains( "\"valuesArray\":[[\"East\",\"East\"],[\"West\",\"West\"]]" ), page );

      // The second save carries only TEXT. The missing Region shows that the file was overwritten,
      // not merged with the first save.
      assertEquals( "Success", host.post( save( "Sales again", TEXT ) ) );
      saved = Files.readString( sales( host ) );
      assertTrue( saved.contains( "<title>Sales again</title>" ) && !saved.contains( "Region" ), saved );
    }
  }

  @Test
  void sqlAndUrlWidgetsNeedTheirPermissions() throws Exception {
    // Default settings and a user holding only the Authenticated role.
    try ( TestHost host = new TestHost( temp.resolve( "guest" ), Map.of(), "user", "guest", "roles", "Authenticated" ) ) {
      assertEquals( "ERROR_0026 - You do not have permission to save a dashboard with SQL queries", host.post( save( "Sales", QUERY ) ) );
      assertEquals( "ERROR_0029 - You do not have permission to save a dashboard with URL widgets", host.post( save( "Sales", URL ) ) );
      // Neither refusal left a file behind.
      assertFalse( Files.exists( sales( host ) ) );
    }
    // The same user name with Administrator added, under its own folder so the guest host's
    // solution does not carry over; both widget kinds then save together.
    try ( TestHost host = new TestHost( temp.resolve( "admin" ), Map.of(), "user", "guest", "roles", "Authenticated,Administrator" ) ) {
      assertEquals( "Success", host.post( save( "Sales", QUERY, URL ) ) );
      assertTrue( Files.readString( sales( host ) ).contains( "<type>PentahoUrlComponent</type>" ) );
    }
  }

  @Test
  void kioskModeAndBadWidgets() throws Exception {
    try ( TestHost host = new TestHost( temp ) ) {
      Path system = host.solution.resolve( "system/pentaho.xml" );
      // Kiosk mode is switched on by editing the host's system/pentaho.xml in place. The very next
      // post already answers disabled, so the flag is read per request.
      Files.writeString( system, Files.readString( system ).replace( "<kiosk-mode>false", "<kiosk-mode>true" ) );
      assertEquals( "This feature is disabled", host.post( save( "Sales", TEXT ) ) );
      // Switching it back lets the following post reach widget parsing instead of the kiosk
      // refusal.
      Files.writeString( system, Files.readString( system ).replace( "<kiosk-mode>true", "<kiosk-mode>false" ) );
      String answer = host.post( save( "Sales", "not json" ) );
      // The JSON parser's own message comes back as the answer.
      assertTrue( answer.startsWith( "A JSONObject text must begin with" ), answer );
      assertFalse( Files.exists( sales( host ) ) );
    }
  }

  @Test
  void editPermissionsOfThePage() throws Exception {
    // A HashMap is used because Map.of rejects null values. Setting sql-execute-users to null
    // leaves only the Analyst role granting SQL.
    Map<String, String> settings = new HashMap<>();
    settings.put( "sql-execute-roles", "Analyst" );
    settings.put( "sql-execute-users", null );
    try ( TestHost host = new TestHost( temp, settings ) ) {
      host.enterSession( "admin", "Analyst" );
      // admin with Analyst gets both flags. bob with the same role gets only sqlfilter, so the URL
      // widget flag does not come from Analyst.
      assertTrue( host.page( "/public/sample.xdash", true ).contains( "var editperms = {'sqlfilter':true,'urlwidget':true};" ) );
      host.enterSession( "bob", "Analyst" );
      assertTrue( host.page( "/public/sample.xdash", true ).contains( "var editperms = {'sqlfilter':true};" ) );
      host.enterSession( "bob" );
      // With no granting role, the editperms variable is left out entirely.
      assertFalse( host.page( "/public/sample.xdash", true ).contains( "editperms" ) );
    }
  }

  @Test
  void roleAndUserMatching() throws Exception {
    Map<String, String> settings = new HashMap<>();
    // The items carry surrounding spaces and mixed case, to show that list entries are trimmed and
    // how case is compared.
    settings.put( "sql-execute-roles", " Power User ,Analyst" );
    settings.put( "sql-execute-users", "Alice, bob " );
    settings.put( "url-widget-create-roles", null );
    settings.put( "url-widget-create-users", null );
    try ( TestHost host = new TestHost( temp, settings ) ) {
      SimpleSqlExecutePermissionHandler sql = new SimpleSqlExecutePermissionHandler();
      // Power User matches the entry " Power User " once that entry is trimmed.
      host.enterSession( "carol", "Power User" );
      assertTrue( sql.isSqlExecutionPermitted( PentahoSessionHolder.getSession() ) );
      host.enterSession( "carol", "/acme/Analyst" ); // a tenant-qualified role
      assertTrue( sql.isSqlExecutionPermitted( PentahoSessionHolder.getSession() ) );
      // Neither lower-case analyst nor the partial name Power matches: role names must match whole
      // and with the same case.
      host.enterSession( "carol", "analyst", "Power" );
      assertFalse( sql.isSqlExecutionPermitted( PentahoSessionHolder.getSession() ) );
      host.enterSession( "bob" );
      // bob matches the entry "bob " after trimming. In the next check alice does not match Alice,
      // so user names are case-sensitive.
      assertTrue( sql.isSqlExecutionPermitted( PentahoSessionHolder.getSession() ) );
      host.enterSession( "alice" );
      assertFalse( sql.isSqlExecutionPermitted( PentahoSessionHolder.getSession() ) );
      // with neither setting, nobody may
      host.enterSession( "Alice", "Administrator" );
      // Neither the Administrator role nor the name Alice, which is listed only for SQL, grants
      // URL widgets once both URL settings are null.
      assertFalse( new SimpleUrlWidgetCreatePermissionHandler().isUrlWidgetCreatePermitted( PentahoSessionHolder.getSession() ) );
    }
  }
}
