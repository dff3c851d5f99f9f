/*
 * Decides whether the session's user may create URL widgets.
 */
package org.pentaho.dashboards.content;

import org.pentaho.platform.api.engine.IPentahoSession;

public interface IUrlWidgetCreatePermissionHandler {

  boolean isUrlWidgetCreatePermitted( IPentahoSession session );

}
