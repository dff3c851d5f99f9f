// Stand-in for the platform's plug-in resource loader: reads files and settings of a plug-in folder.
package org.pentaho.platform.api.engine;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

public interface IPluginResourceLoader {

  /** The text of the node at the path below settings.xml's document, or null. */
  String getPluginSetting( Class<?> pluginClass, String key );

  String getPluginSetting( Class<?> pluginClass, String key, String defaultValue );

  /** The same, on the settings.xml of the plug-in whose class loader is given. */
  String getPluginSetting( ClassLoader pluginClassLoader, String key, String defaultValue );

  /** The file's text, or null when it is missing. */
  String getResourceAsString( Class<?> pluginClass, String path ) throws UnsupportedEncodingException;

  InputStream getResourceAsStream( Class<?> pluginClass, String path );

  byte[] getResourceAsBytes( Class<?> pluginClass, String path );

  /** file: URLs of the files under the pattern's folder whose names match the pattern's last part. */
  List<URL> findResources( Class<?> pluginClass, String pattern );

  ResourceBundle getResourceBundle( Class<?> pluginClass, String baseName );
}
