// Stand-in for the platform's static logger: logs through commons-logging under the caller's id.
package org.pentaho.platform.util.logging;

import org.apache.commons.logging.LogFactory;

public class Logger {

  public static void debug( String callerId, String message, Throwable error ) {
    LogFactory.getLog( callerId ).debug( message, error );
  }

  public static void error( String callerId, String message ) {
    LogFactory.getLog( callerId ).error( message );
  }
}
