// Stand-in for the platform's session holder: the session of the request the current thread serves.
package org.pentaho.platform.engine.core.system;

import org.pentaho.platform.api.engine.IPentahoSession;

public class PentahoSessionHolder {

  private static final ThreadLocal<IPentahoSession> SESSION = new ThreadLocal<>();

  public static IPentahoSession getSession() {
    return SESSION.get();
  }

  /** null clears the thread's session. */
  public static void setSession( IPentahoSession session ) {
    if ( session == null ) {
      SESSION.remove();
    } else {
      SESSION.set( session );
    }
  }
}
