/*
 * Decides whether the session's user may execute SQL.
 */
package org.pentaho.dashboards.content;

import org.pentaho.platform.api.engine.IPentahoSession;

public interface ISqlExecutePermissionHandler {

  boolean isSqlExecutionPermitted( IPentahoSession session );

}
