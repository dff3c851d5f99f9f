// Stand-in for the platform's system registry: the objects the host registers, the application
// context, and system settings read from the solution's system folder.
package org.pentaho.platform.engine.core.system;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.pentaho.platform.api.engine.IApplicationContext;
import org.pentaho.platform.api.engine.ICacheManager;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;

public class PentahoSystem {

  // registered objects, by type name or by bean name
  private static final Map<String, Object> OBJECTS = new ConcurrentHashMap<>();

  private static final IParameterProvider GLOBAL_PARAMETERS = new SimpleParameterProvider( new HashMap<>() );

  private static volatile IApplicationContext applicationContext;

  public static <T> void register( Class<T> type, T object ) {
    OBJECTS.put( type.getName(), object );
  }

  public static void register( String name, Object object ) {
    OBJECTS.put( name, object );
  }

  public static <T> T get( Class<T> type ) {
    return get( type, null, null );
  }

  public static <T> T get( Class<T> type, IPentahoSession session ) {
    return get( type, null, session );
  }

  /** The object registered under the name, or under the type when the name is null. */
  public static <T> T get( Class<T> type, String name, IPentahoSession session ) {
    return type.cast( OBJECTS.get( name != null ? name : type.getName() ) );
  }

  public static ICacheManager getCacheManager( IPentahoSession session ) {
    return get( ICacheManager.class );
  }

  public static void setApplicationContext( IApplicationContext context ) {
    applicationContext = context;
  }

  public static IApplicationContext getApplicationContext() {
    return applicationContext;
  }

  /** The platform counts as started once the host has set its application context. */
  public static boolean getInitializedOK() {
    return applicationContext != null;
  }

  public static IParameterProvider getGlobalParameters() {
    return GLOBAL_PARAMETERS;
  }

  /** A setting of system/pentaho.xml: the key is a path below the file's root element. */
  public static String getSystemSetting( String key, String defaultValue ) {
    Document doc = readSystemFile( "pentaho.xml" );
    return doc == null ? defaultValue : XmlDocumentParser.getNodeText( key, doc.getRootElement(), defaultValue );
  }

  /** A setting of system/<path>: the key is a path below the document ("settings/x" is <settings><x>). */
  public static String getSystemSetting( String path, String key, String defaultValue ) {
    Node doc = readSystemFile( path );
    return doc == null ? defaultValue : XmlDocumentParser.getNodeText( key, doc, defaultValue );
  }

  private static Document readSystemFile( String path ) {
    File file = new File( applicationContext.getSolutionPath( "system/" + path ) );
    if ( !file.isFile() ) {
      return null;
    }
    try {
      return new SAXReader().read( file );
    } catch ( DocumentException e ) {
      throw new IllegalStateException( "Cannot read " + file, e );
    }
  }
}
