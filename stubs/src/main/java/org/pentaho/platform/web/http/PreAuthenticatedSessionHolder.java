// Stand-in for the platform's pre-authenticated session store: captureSession() keeps the current
// session under a one-time id that a later request (parameter "asso") uses to take it over.
package org.pentaho.platform.web.http;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;

public class PreAuthenticatedSessionHolder {

  private final Map<String, IPentahoSession> captured = new ConcurrentHashMap<>();

  public String captureSession() {
    String id = UUID.randomUUID().toString();
    captured.put( id, PentahoSessionHolder.getSession() );
    return id;
  }

  /** The session captured under the id, once; null for an unknown or used id. */
  public IPentahoSession restoreSession( String id ) {
    return captured.remove( id );
  }
}
