// Part of the host example: the application context (solution folder, temp files, server URL).
// As the platform installs a plug-in at system/<plug-in id>, paths below it lead to the plug-in folder.
package org.pentaho.host;

import java.io.File;
import java.io.IOException;

import org.pentaho.platform.api.engine.IApplicationContext;
import org.pentaho.platform.api.engine.IPentahoSession;

class HostApplicationContext implements IApplicationContext {

  private final File solution;
  private final String serverUrl;
  private final String pluginPath;
  private final File pluginFolder;

  HostApplicationContext( File solution, String serverUrl, String pluginId, File pluginFolder ) {
    this.solution = solution;
    this.serverUrl = serverUrl;
    this.pluginPath = "system/" + pluginId + "/";
    this.pluginFolder = pluginFolder;
  }

  @Override
  public String getSolutionPath( String path ) {
    if ( path.startsWith( pluginPath ) ) {
      return new File( pluginFolder, path.substring( pluginPath.length() ) ).getAbsolutePath();
    }
    return new File( solution, path ).getAbsolutePath();
  }

  /** A new file in the folder; trackFile asks for it to be deleted when the JVM exits. */
  @Override
  public File createTempFile( IPentahoSession session, String prefix, String suffix, File parentDir,
      boolean trackFile ) throws IOException {
    File file = File.createTempFile( prefix, suffix, parentDir );
    if ( trackFile ) {
      file.deleteOnExit();
    }
    return file;
  }

  @Override
  public String getFullyQualifiedServerURL() {
    return serverUrl;
  }
}
