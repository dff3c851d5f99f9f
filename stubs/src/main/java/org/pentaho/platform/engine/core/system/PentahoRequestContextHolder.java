// Stand-in for the platform's request context holder: the host's context path ("/" until set).
package org.pentaho.platform.engine.core.system;

import org.pentaho.platform.api.engine.IPentahoRequestContext;

public class PentahoRequestContextHolder {

  private static volatile IPentahoRequestContext requestContext = () -> "/";

  public static IPentahoRequestContext getRequestContext() {
    return requestContext;
  }

  public static void setRequestContext( IPentahoRequestContext context ) {
    requestContext = context;
  }
}
