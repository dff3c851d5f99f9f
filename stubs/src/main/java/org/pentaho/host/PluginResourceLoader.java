// Part of the host example: the plug-in resource loader, reading the plug-in folder.
// - getResourceAs*(cls, p): the file <plug-in>/p, null when it is missing;
// - findResources(cls, "d/pattern"): files under <plug-in>/d (all levels) whose names match the
//   wildcard pattern; a pattern without '/' searches the whole folder;
// - getResourceBundle(cls, base): <plug-in>/<base, '.' as '/'>[_locale].properties;
// - getPluginSetting(..., key, default): the text of the node at the path below settings.xml's
//   document ("settings/cache" is <settings><cache>), the default when file or node is missing.
package org.pentaho.host;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;
import org.pentaho.platform.util.messages.LocaleHelper;

class PluginResourceLoader implements IPluginResourceLoader {

  private final File folder;

  // finds resources in the plug-in folder only (no parent)
  private final ClassLoader classLoader;

  PluginResourceLoader( File folder ) throws MalformedURLException {
    this.folder = folder;
    this.classLoader = new URLClassLoader( new URL[] { folder.toURI().toURL() }, null );
  }

  ClassLoader getClassLoader() {
    return classLoader;
  }

  @Override
  public String getPluginSetting( Class<?> pluginClass, String key ) {
    return getPluginSetting( classLoader, key, null );
  }

  @Override
  public String getPluginSetting( Class<?> pluginClass, String key, String defaultValue ) {
    return getPluginSetting( classLoader, key, defaultValue );
  }

  @Override
  public String getPluginSetting( ClassLoader pluginClassLoader, String key, String defaultValue ) {
    URL settings = pluginClassLoader.getResource( "settings.xml" );
    if ( settings == null ) {
      return defaultValue;
    }
    try {
      return XmlDocumentParser.getNodeText( key, new SAXReader().read( settings ), defaultValue );
    } catch ( DocumentException e ) {
      throw new IllegalStateException( "Cannot read " + settings, e );
    }
  }

  @Override
  public byte[] getResourceAsBytes( Class<?> pluginClass, String path ) {
    File file = new File( folder, path );
    if ( !file.isFile() ) {
      return null;
    }
    try {
      return Files.readAllBytes( file.toPath() );
    } catch ( IOException e ) {
      throw new UncheckedIOException( e );
    }
  }

  @Override
  public String getResourceAsString( Class<?> pluginClass, String path ) throws UnsupportedEncodingException {
    byte[] bytes = getResourceAsBytes( pluginClass, path );
    return bytes == null ? null : new String( bytes, LocaleHelper.getSystemEncoding() );
  }

  @Override
  public InputStream getResourceAsStream( Class<?> pluginClass, String path ) {
    byte[] bytes = getResourceAsBytes( pluginClass, path );
    return bytes == null ? null : new ByteArrayInputStream( bytes );
  }

  @Override
  public List<URL> findResources( Class<?> pluginClass, String pattern ) {
    int slash = pattern.lastIndexOf( '/' );
    File dir = slash < 0 ? folder : new File( folder, pattern.substring( 0, slash ) );
    String namePattern = pattern.substring( slash + 1 );
    List<URL> urls = new ArrayList<>();
    if ( !dir.isDirectory() ) {
      return urls;
    }
    try ( Stream<Path> paths = Files.walk( dir.toPath() ) ) {
      Iterator<Path> files = paths.filter( Files::isRegularFile ).sorted().iterator();
      while ( files.hasNext() ) {
        Path file = files.next();
        if ( FilenameUtils.wildcardMatch( file.getFileName().toString(), namePattern ) ) {
          urls.add( file.toUri().toURL() );
        }
      }
    } catch ( IOException e ) {
      throw new UncheckedIOException( e );
    }
    return urls;
  }

  @Override
  public ResourceBundle getResourceBundle( Class<?> pluginClass, String baseName ) {
    return ResourceBundle.getBundle( baseName.replace( '.', '/' ), LocaleHelper.getLocale(), classLoader );
  }
}
