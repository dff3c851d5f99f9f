// The host example: it stands in for the BI platform the plug-in runs in, and plays its part and no
// more. It sets up the PentahoSystem stand-in, reads the plug-in's plugin.xml, calls the lifecycle
// listener, and serves over Jetty:
// - /api/repos/<plug-in id>/<id>[/<rest>]: the content generator with that id (path parameter
//   cmd = /<rest>); else a file under a static path of plugin.xml; else the "service" generator
//   with cmd = /<id>/<rest>;
// - /api/repos/<repository path, ':' for '/'>/<perspective>: the generator plugin.xml names for
//   the file's extension and that perspective, with the repository file as path parameter "file".
// - /<name of the host page>: the host page, which plays the editor page's part for the browser
//   client, and /webjars/<path>: the script libraries it loads, from their jars.
// Settings (a properties file, the first argument): address (127.0.0.1), port (8080; 0 = a free
// port), context-path (/), solution (stubs/solution), plugin (src/main/plugin), host-page
// (stubs/hostpage.html), user (admin),
// roles (comma list), jndi.<name>=<jdbc url> and jndi.<name>.script=<file under the solution>.
// Tests: new HostExample(settings).start() with port=0, getPort(), stop().
package org.pentaho.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.pentaho.platform.api.engine.ICacheManager;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.engine.IPluginLifecycleListener;
import org.pentaho.platform.api.engine.IPluginManager;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.engine.core.output.SimpleOutputHandler;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoRequestContextHolder;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.services.solution.BaseContentGenerator;
import org.pentaho.platform.util.UUIDUtil;
import org.pentaho.platform.util.web.MimeHelper;
import org.pentaho.platform.web.http.PreAuthenticatedSessionHolder;
import org.pentaho.platform.web.http.api.resources.FileResourceContentGenerator;

public class HostExample {

  private static final Log LOG = LogFactory.getLog( HostExample.class );

  private static final String API = "/api/repos/";

  private static final String SESSION_ATTRIBUTE = "host.session";

  private final Properties settings;
  private final String user;
  private final List<String> roles;
  private Server server;
  private int port;
  private PluginManager plugin;
  private File pluginFolder;
  private File hostPage;
  private IPluginLifecycleListener listener;

  public HostExample( Properties settings ) {
    this.settings = settings;
    this.user = settings.getProperty( "user", "admin" );
    this.roles = Arrays.stream( settings.getProperty( "roles", "" ).split( "," ) ).map( String::trim )
        .filter( role -> !role.isEmpty() ).collect( Collectors.toList() );
  }

  public static void main( String[] args ) throws Exception {
    Properties settings = new Properties();
    if ( args.length > 0 ) {
      try ( InputStream in = new FileInputStream( args[0] ) ) {
        settings.load( in );
      }
    }
    HostExample host = new HostExample( settings );
    host.start();
    host.server.join();
  }

  public void start() throws Exception {
    String address = settings.getProperty( "address", "127.0.0.1" );
    String contextPath = ( "/" + settings.getProperty( "context-path", "/" ) + "/" ).replaceAll( "/+", "/" );
    File solution = new File( settings.getProperty( "solution", "stubs/solution" ) ).getAbsoluteFile();
    pluginFolder = new File( settings.getProperty( "plugin", "src/main/plugin" ) ).getAbsoluteFile();
    hostPage = new File( settings.getProperty( "host-page", "stubs/hostpage.html" ) ).getAbsoluteFile();

    server = new Server();
    ServerConnector connector = new ServerConnector( server );
    connector.setHost( address );
    connector.setPort( Integer.parseInt( settings.getProperty( "port", "8080" ) ) );
    server.addConnector( connector );
    ServletContextHandler context = new ServletContextHandler( ServletContextHandler.SESSIONS );
    context.setContextPath( contextPath.length() > 1 ? contextPath.substring( 0, contextPath.length() - 1 ) : "/" );
    context.addServlet( new ServletHolder( new Dispatcher() ), "/*" );
    server.setHandler( context );
    connector.open(); // binds the port now, so the real port is known before the plug-in starts
    port = connector.getLocalPort();

    PluginResourceLoader loader = new PluginResourceLoader( pluginFolder );
    plugin = new PluginManager( pluginFolder, loader.getClassLoader() );
    plugin.addOtherGenerator( "xanalyzer", "service", ChartImageGenerator.class.getName() );
    PentahoSystem.register( IPluginResourceLoader.class, loader );
    PentahoSystem.register( IPluginManager.class, plugin );
    PentahoSystem.register( IUnifiedRepository.class, new FileRepository( new File( solution, "repository" ) ) );
    PentahoSystem.register( ICacheManager.class, new MemoryCacheManager() );
    PentahoSystem.register( PreAuthenticatedSessionHolder.class, new PreAuthenticatedSessionHolder() );
    PentahoSystem.register( "tenantedRoleNameUtils", new TenantedNameResolver() );
    PentahoSystem.setApplicationContext(
        new HostApplicationContext( solution, "http://" + address + ":" + port + contextPath, plugin.getId(),
            pluginFolder ) );
    PentahoRequestContextHolder.setRequestContext( () -> contextPath );
    setUpDataSources( solution );

    listener = (IPluginLifecycleListener) plugin.newInstance( plugin.getListenerClass() );
    listener.init();
    server.start();
    LOG.info( "Host serving http://" + address + ":" + port + contextPath );
  }

  public int getPort() {
    return port;
  }

  public void stop() throws Exception {
    if ( listener != null ) {
      listener.unLoaded();
    }
    server.stop();
  }

  // publishes each jndi.<name> URL as a system property and runs its jndi.<name>.script once
  private void setUpDataSources( File solution ) throws Exception {
    for ( String key : settings.stringPropertyNames() ) {
      if ( !key.startsWith( "jndi." ) || key.endsWith( ".script" ) ) {
        continue;
      }
      String url = settings.getProperty( key );
      System.setProperty( key, url );
      String script = settings.getProperty( key + ".script" );
      if ( script == null ) {
        continue;
      }
      File file = new File( solution, script );
      if ( !file.isFile() ) {
        LOG.warn( "No data script " + file + " for " + key + "; skipped" );
        continue;
      }
      try ( Connection connection = DriverManager.getConnection( url );
          Statement statement = connection.createStatement() ) {
        statement.execute( "RUNSCRIPT FROM '" + file.getAbsolutePath().replace( "'", "''" ) + "'" );
      } catch ( Exception e ) {
        LOG.error( "Data script " + file + " failed", e );
      }
    }
  }

  private class Dispatcher extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void service( HttpServletRequest req, HttpServletResponse resp ) throws IOException {
      req.setCharacterEncoding( "UTF-8" );
      String path = req.getPathInfo() == null ? "" : req.getPathInfo();
      PentahoSessionHolder.setSession( session( req ) );
      try {
        if ( path.equals( "/" + hostPage.getName() ) ) {
          resp.setContentType( "text/html" );
          Files.copy( hostPage.toPath(), resp.getOutputStream() );
          return;
        }
        if ( path.startsWith( "/webjars/" ) ) { // script libraries of the host page, from their jars
          try ( InputStream in = HostExample.class.getResourceAsStream( "/META-INF/resources" + path ) ) {
            if ( in == null ) {
              resp.sendError( HttpServletResponse.SC_NOT_FOUND );
              return;
            }
            resp.setContentType( MimeHelper.getMimeTypeFromFileName( path ) );
            in.transferTo( resp.getOutputStream() );
          }
          return;
        }
        if ( !path.startsWith( API ) ) {
          resp.sendError( HttpServletResponse.SC_NOT_FOUND );
          return;
        }
        String[] parts = path.substring( API.length() ).split( "/", 2 );
        String rest = parts.length > 1 ? parts[1] : "";
        if ( parts[0].startsWith( ":" ) ) {
          serveRepositoryFile( parts[0].replace( ':', '/' ), rest, req, resp );
        } else if ( parts[0].equals( plugin.getId() ) ) {
          servePluginPath( rest, req, resp );
        } else {
          resp.sendError( HttpServletResponse.SC_NOT_FOUND );
        }
      } catch ( Exception e ) {
        LOG.error( "Request " + path + " failed", e );
        if ( !resp.isCommitted() ) {
          resp.reset();
          resp.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        }
      } finally {
        PentahoSessionHolder.setSession( null );
      }
    }
  }

  // one session per HTTP session; asso=<id> takes over a session captured before
  private IPentahoSession session( HttpServletRequest req ) {
    HttpSession http = req.getSession( true );
    String asso = req.getParameter( "asso" );
    if ( asso != null ) {
      IPentahoSession captured = PentahoSystem.get( PreAuthenticatedSessionHolder.class ).restoreSession( asso );
      if ( captured != null ) {
        http.setAttribute( SESSION_ATTRIBUTE, captured );
      }
    }
    IPentahoSession session = (IPentahoSession) http.getAttribute( SESSION_ATTRIBUTE );
    if ( session == null ) {
      // Every new HTTP session gets a session for the configured user and roles without any login,
      // whereas the platform's server asks users to authenticate first.
      session = new HostSession( http.getId(), user, roles );
      http.setAttribute( SESSION_ATTRIBUTE, session );
    }
    return session;
  }

  private void serveRepositoryFile( String filePath, String perspective, HttpServletRequest req,
      HttpServletResponse resp ) throws Exception {
    RepositoryFile file = PentahoSystem.get( IUnifiedRepository.class ).getFile( filePath );
    String extension = filePath.substring( filePath.lastIndexOf( '.' ) + 1 );
    PluginManager.Generator generator = plugin.generator( extension, perspective );
    if ( file == null || generator == null ) {
      resp.sendError( HttpServletResponse.SC_NOT_FOUND );
      return;
    }
    run( generator, null, file, req, resp );
  }

  private void servePluginPath( String rest, HttpServletRequest req, HttpServletResponse resp ) throws Exception {
    String[] parts = rest.split( "/", 2 );
    PluginManager.Generator generator = plugin.generator( parts[0] );
    if ( generator != null ) {
      run( generator, "/" + ( parts.length > 1 ? parts[1] : "" ), null, req, resp );
      return;
    }
    String urlPath = "/" + plugin.getId() + "/" + rest;
    for ( Map.Entry<String, String> staticPath : plugin.getStaticPaths().entrySet() ) {
      if ( urlPath.startsWith( staticPath.getKey() + "/" ) ) {
        Path folder = new File( pluginFolder, staticPath.getValue() ).toPath().normalize();
        Path file = folder.resolve( urlPath.substring( staticPath.getKey().length() + 1 ) ).normalize();
        if ( !file.startsWith( folder ) || !Files.isRegularFile( file ) ) {
          resp.sendError( HttpServletResponse.SC_NOT_FOUND );
          return;
        }
        resp.setContentType( MimeHelper.getMimeTypeFromFileName( file.getFileName().toString() ) );
        Files.copy( file, resp.getOutputStream() );
        return;
      }
    }
    run( plugin.generator( "service" ), "/" + rest, null, req, resp );
  }

  private void run( PluginManager.Generator generator, String cmd, RepositoryFile file, HttpServletRequest req,
      HttpServletResponse resp ) throws Exception {
    Object instance = plugin.newInstance( generator.className() );
    if ( instance instanceof BaseContentGenerator ) {
      BaseContentGenerator contentGenerator = (BaseContentGenerator) instance;
      SimpleOutputHandler output = new SimpleOutputHandler( resp.getOutputStream(), false );
      output.setMimeTypeListener( resp::setContentType );
      Map<String, Object> request = new HashMap<>();
      req.getParameterMap().forEach( ( name, values ) -> request.put( name, values.length == 1 ? values[0] : values ) );
      Map<String, Object> pathParams = new HashMap<>();
      pathParams.put( "cmd", cmd );
      pathParams.put( "file", file );
      pathParams.put( "httpresponse", resp );
      Map<String, IParameterProvider> providers = new HashMap<>();
      providers.put( "request", new SimpleParameterProvider( request ) );
      providers.put( "path", new SimpleParameterProvider( pathParams ) );
      contentGenerator.setSession( PentahoSessionHolder.getSession() );
      contentGenerator.setOutputHandler( output );
      contentGenerator.setParameterProviders( providers );
      contentGenerator.createContent();
    } else {
      FileResourceContentGenerator fileGenerator = (FileResourceContentGenerator) instance;
      String name = file == null ? "" : file.getName();
      resp.setContentType( fileGenerator.getMimeType( name.substring( name.lastIndexOf( '.' ) + 1 ) ) );
      fileGenerator.setSession( PentahoSessionHolder.getSession() );
      fileGenerator.setRepositoryFile( file );
      fileGenerator.setOutputStream( resp.getOutputStream() );
      fileGenerator.setInstanceId( UUIDUtil.getUUIDAsString() );
      fileGenerator.execute();
    }
  }
}
