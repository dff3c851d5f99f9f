// Stand-in for the platform's logging base class: logs through the subclass's commons-logging Log,
// each line prefixed with the id set by genLogIdFromInfo.
package org.pentaho.platform.engine.core.system;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.pentaho.platform.api.engine.ILogger;

public abstract class PentahoBase implements ILogger, Serializable {

  private static final long serialVersionUID = 1L;

  protected int loggingLevel = 0;

  private String logId = "";

  public abstract Log getLogger();

  public void genLogIdFromInfo( String id, String source, String objectName ) {
    logId = source + ":" + objectName + ":" + id + ": ";
  }

  public void info( String message ) {
    getLogger().info( logId + message );
  }

  public void warn( String message ) {
    getLogger().warn( logId + message );
  }

  public void error( String message ) {
    getLogger().error( logId + message );
  }

  public void error( String message, Throwable error ) {
    getLogger().error( logId + message, error );
  }
}
