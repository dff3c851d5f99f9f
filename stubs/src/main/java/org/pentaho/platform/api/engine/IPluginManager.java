// Stand-in for the platform's plug-in manager: the content types and generators plug-ins declare.
package org.pentaho.platform.api.engine;

import java.util.Set;

public interface IPluginManager {

  Set<String> getContentTypes();

  /** The id of the plug-in that serves the type, or null. */
  String getPluginIdForType( String type );

  ClassLoader getClassLoader( String pluginId );

  /** A new generator for the type and perspective; IllegalArgumentException when none is declared. */
  IContentGenerator getContentGenerator( String type, String perspective );
}
