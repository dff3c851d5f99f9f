/*
 * Allows URL widget creation for users whose role appears in settings/url-widget-create-roles or
 * whose name appears in settings/url-widget-create-users. All matching is delegated to
 * AbstractPermissionHandler.isPermitted.
 */
package org.pentaho.dashboards.content;

import java.io.Serializable;

import org.pentaho.platform.api.engine.IPentahoSession;

public class SimpleUrlWidgetCreatePermissionHandler extends AbstractPermissionHandler implements Serializable,
    IUrlWidgetCreatePermissionHandler {

  /**
   * Version for serialization
   */
  private static final long serialVersionUID = -8897661511633510244L;

  @Override
  public boolean isUrlWidgetCreatePermitted( IPentahoSession session ) {
    return isPermitted( session );
  }

  @Override
  protected String getRolesSetting() {
    return "settings/url-widget-create-roles"; //$NON-NLS-1$
  }

  @Override
  protected String getUsersSetting() {
    return "settings/url-widget-create-users"; //$NON-NLS-1$
  }

}
