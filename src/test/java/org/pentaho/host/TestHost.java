/*
 * Starts a HostExample for a test over a copy of stubs/solution and either the plug-in folder
 * itself or an edited copy of it. Host settings given as name and value pairs override
 * host.properties. get, service and post go over HTTP through one cookie-keeping client.
 * enterSession and page instead run in the calling thread. close stops the host.
 */
package org.pentaho.host;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

/**
 * The host example started for a test on a free port, over copies of the solution folder and, when
 * settings are given, of the plug-in folder (system property test.plugin, else src/main/plugin)
 * with those settings.xml entries (null removes one).
 */
public class TestHost implements AutoCloseable {

  private final HostExample host;
  /**
   * Keeping cookies makes every request of one TestHost carry the same HTTP session cookie, so
   * HostExample hands all of them the same platform session.
   */
  private final HttpClient client = HttpClient.newBuilder().cookieHandler( new java.net.CookieManager() ).build();
  public final Path solution;
  public final Path plugin;

  public TestHost( Path temp, Map<String, String> pluginSettings, String... hostSettings ) throws Exception {
    solution = temp.resolve( "solution" );
    FileUtils.copyDirectory( new File( "stubs/solution" ), solution.toFile() );
    File plugin = new File( System.getProperty( "test.plugin", "src/main/plugin" ) ).getAbsoluteFile();
    if ( !pluginSettings.isEmpty() ) {
      File source = plugin;
      plugin = temp.resolve( "plugin" ).toFile();
      FileUtils.copyDirectory( source, plugin );
      Path settingsFile = plugin.toPath().resolve( "settings.xml" );
      String settings = Files.readString( settingsFile );
      for ( Map.Entry<String, String> entry : pluginSettings.entrySet() ) {
        String key = entry.getKey();
        // (?s) lets .*? span lines, and the non-greedy match removes each element with that name
        // separately. The key goes into the pattern unescaped, so it must be a plain element name.
        settings = settings.replaceAll( "(?s)<" + key + ">.*?</" + key + ">", "" );
        if ( entry.getValue() != null ) {
          // The new element goes just before </settings>. For example, cache=false replaces
          // <cache>…</cache> with <cache>false</cache>, while a null value leaves the element
          // removed.
          settings = settings.replace( "</settings>", "<" + key + ">" + entry.getValue() + "</" + key + ">\n</settings>" );
        }
      }
      Files.writeString( settingsFile, settings );
    }
    this.plugin = plugin.toPath();
    Properties properties = new Properties();
    properties.load( new java.io.FileInputStream( "stubs/host.properties" ) );
    // Port 0 has HostExample bind a free port, which port() then reads back from the host.
    properties.setProperty( "port", "0" );
    properties.setProperty( "solution", solution.toString() );
    properties.setProperty( "plugin", plugin.getAbsolutePath() );
    // The settings are read in pairs and set after the fixed ones, so a "plugin" pair overrides
    // the folder chosen above. An odd count fails with an index error on the last name.
    for ( int i = 0; i < hostSettings.length; i += 2 ) {
      properties.setProperty( hostSettings[i], hostSettings[i + 1] );
    }
    host = new HostExample( properties );
    host.start();
  }

  public TestHost( Path temp ) throws Exception {
    this( temp, Map.of() );
  }

  /** Gives the calling thread a session of the host, as the host does for each request. */
  public void enterSession( String user, String... roles ) {
    // page reads the repository and renders in the calling thread, outside any HTTP request, so
    // the session must be set here first.
    org.pentaho.platform.engine.core.system.PentahoSessionHolder
        .setSession( new HostSession( "test", user, java.util.Arrays.asList( roles ) ) );
  }

  /**
   * The page of a repository dashboard in the calling thread's session, loaded as
   * WebAppContentGenerator.loadDashboard loads it, but behind its licence check.
   */
  public String page( String path, boolean print ) throws Exception {
    org.pentaho.dashboards.model.Dashboard dash = org.pentaho.dashboards.dom.DashboardDocumentLoader.loadDashboard(
        org.pentaho.platform.core.util.xml.dom.XmlDocumentParser.parse(
            new org.pentaho.platform.repository2.unified.fileio.RepositoryFileInputStream( path ) ), false );
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    new org.pentaho.dashboards.content.DashboardContentWriter().render( dash, out, null, path, print );
    // The rendered bytes are decoded as UTF-8.
    return out.toString( "UTF-8" );
  }

  public int port() {
    return host.getPort();
  }

  public HttpResponse<String> get( String pathAndQuery ) throws Exception {
    return client.send( HttpRequest.newBuilder( URI.create( "http://127.0.0.1:" + port() + pathAndQuery ) ).build(),
        HttpResponse.BodyHandlers.ofString() );
  }

  /**
   * A GET of the service with a query already encoded by the caller; only the body is returned.
   */
  public String service( String query ) throws Exception {
    return get( "/api/repos/dashboards/service?" + query ).body();
  }

  /** A POST to the service with the given form fields. */
  public String post( Map<String, String> form ) throws Exception {
    // Values are URL-encoded but names are not, so names must be plain. A null value makes
    // URLEncoder.encode throw.
    String body = form.entrySet().stream()
        .map( e -> e.getKey() + "=" + URLEncoder.encode( e.getValue(), StandardCharsets.UTF_8 ) )
        .collect( Collectors.joining( "&" ) );
    HttpRequest request = HttpRequest.newBuilder( URI.create( "http://127.0.0.1:" + port() + "/api/repos/dashboards/service" ) )
        .header( "Content-Type", "application/x-www-form-urlencoded" )
        .POST( HttpRequest.BodyPublishers.ofString( body ) ).build();
    return client.send( request, HttpResponse.BodyHandlers.ofString() ).body();
  }

  @Override
  public void close() throws Exception {
    // HostExample.stop tells the plug-in's lifecycle listener it is unloaded before it stops the
    // server.
    host.stop();
  }
}
