/*
 * Decides whether the current user may perform an action. It compares the user's granted
 * authorities and login name against comma-separated role and user lists read from plugin
 * settings. Subclasses only supply the two setting keys, and isPermitted checks roles before
 * usernames.
 */
package org.pentaho.dashboards.content;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.api.mt.ITenantedPrincipleNameResolver;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.security.SecurityHelper;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

public abstract class AbstractPermissionHandler {

  protected abstract String getRolesSetting();

  protected abstract String getUsersSetting();

  /**
   * Returns true on the first match. Each role entry is trimmed and compared with the authority
   * name after the tenanted resolver's getPrincipleName, and each user entry is trimmed and
   * compared with the authentication name. For example, "Admin, Power User" splits into "Admin"
   * and " Power User", and trimming lets the second entry still match. A missing setting or no
   * match gives false.
   */
  protected boolean isPermitted( IPentahoSession session ) {
    final SecurityHelper helper = SecurityHelper.getInstance();
    final Authentication auth = helper.getAuthentication();

    ITenantedPrincipleNameResolver tenantedRoleNameUtils = PentahoSystem.get(ITenantedPrincipleNameResolver.class, "tenantedRoleNameUtils", session);

    IPluginResourceLoader resLoader = PentahoSystem.get(IPluginResourceLoader.class, null);
    String setting;

    // check against accepted security roles
    setting = resLoader.getPluginSetting( DashboardRenderer.class, getRolesSetting() );
    if ( setting != null ) {
      final String[] authorizedRoles = setting.split( "," ); //$NON-NLS-1$
      for ( String authorizedRole : authorizedRoles ) {
        for ( GrantedAuthority grantedAuth : auth.getAuthorities() ) {
          if ( authorizedRole != null && authorizedRole.trim().equals( tenantedRoleNameUtils.getPrincipleName( grantedAuth.getAuthority() ) ) ) {
            return true;
          }
        }
      }
    }

    // check against accepted usernames
    setting = resLoader.getPluginSetting( DashboardRenderer.class, getUsersSetting() );
    if ( setting != null ) {
      final String[] authorizedUsers = setting.split( "," ); //$NON-NLS-1$
      for ( String user : authorizedUsers ) {
        if ( user != null && user.trim().equals( auth.getName() ) ) {
          return true;
        }
      }
    }

    return false;
  }

}
