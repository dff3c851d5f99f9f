/*
 * Allows SQL execution for users whose role appears in settings/sql-execute-roles or whose name
 * appears in settings/sql-execute-users. The matching itself is done by
 * AbstractPermissionHandler.isPermitted.
 */
package org.pentaho.dashboards.content;

import java.io.Serializable;

import org.pentaho.platform.api.engine.IPentahoSession;

public class SimpleSqlExecutePermissionHandler extends AbstractPermissionHandler implements Serializable,
    ISqlExecutePermissionHandler {

  /**
   * Version for serialization
   */
  private static final long serialVersionUID = 5444548693561846590L;

  @Override
  public boolean isSqlExecutionPermitted( IPentahoSession session ) {
    return isPermitted( session );
  }

  @Override
  protected String getRolesSetting() {
    return "settings/sql-execute-roles"; //$NON-NLS-1$
  }

  @Override
  protected String getUsersSetting() {
    return "settings/sql-execute-users"; //$NON-NLS-1$
  }

}
