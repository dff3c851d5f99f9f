// Stand-in for the platform's application context: the solution folder, temp files, server URL.
package org.pentaho.platform.api.engine;

import java.io.File;
import java.io.IOException;

public interface IApplicationContext {

  /** The absolute file-system path of a path relative to the solution folder. */
  String getSolutionPath( String path );

  File createTempFile( IPentahoSession session, String prefix, String suffix, File parentDir, boolean trackFile )
    throws IOException;

  /** The server's base URL, ending in '/'. */
  String getFullyQualifiedServerURL();
}
