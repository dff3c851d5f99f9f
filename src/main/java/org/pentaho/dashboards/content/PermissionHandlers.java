/*
 * Creates two permission handlers when first needed, from class names in plugin settings with
 * default class names as fallbacks, and asks them about the current session. The handlers are kept
 * in static fields shared by every instance. If creation fails, the field stays null, the check
 * returns false, and creation is tried again on the next call.
 */
package org.pentaho.dashboards.content;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;

public class PermissionHandlers {

    private static final Log log = LogFactory.getLog( PermissionHandlers.class );
    
    /**
     * Null until the first canExecuteSql call creates a handler successfully.
     */
    private static ISqlExecutePermissionHandler sqlPermissionHandler = null;
    private static IUrlWidgetCreatePermissionHandler urlWidgetPermissionHandler = null;
    
    protected boolean canExecuteSql(){
        if( sqlPermissionHandler == null ){
            sqlPermissionHandler = (ISqlExecutePermissionHandler) createHandler( "settings/sql-execute-permission-handler", 
                    "org.pentaho.dashboards.content.SimpleSqlExecutePermissionHandler" );
        }
        // Returns false when no handler could be created.
        return sqlPermissionHandler != null && sqlPermissionHandler.isSqlExecutionPermitted( PentahoSessionHolder.getSession() );
    }
    
    protected boolean canCreateUrlWidget(){
        if( urlWidgetPermissionHandler == null ){
            urlWidgetPermissionHandler = (IUrlWidgetCreatePermissionHandler) createHandler( "settings/url-widget-create-permission-handler", 
                    "org.pentaho.dashboards.content.SimpleUrlWidgetCreatePermissionHandler" );
        }
        return urlWidgetPermissionHandler != null && urlWidgetPermissionHandler.isUrlWidgetCreatePermitted( PentahoSessionHolder.getSession());
    }
    
    /**
     * Reads the class name from the setting, loads it with Class.forName and calls its public
     * no-argument constructor. Any failure, including an unknown class, is logged and null is
     * returned.
     */
    protected Object createHandler( String settingName, String defaultClass ){
        String className = null;
        try {
            IPluginResourceLoader loader = PentahoSystem.get(IPluginResourceLoader.class, null);
            className = loader.getPluginSetting( DashboardRenderer.class, settingName, defaultClass);
            Class<?> c = Class.forName(className);
            return c.getConstructor().newInstance();
        } catch (Exception e) {
            log.error( Messages.getRawFormattedMessage("DashboardRenderer.ERROR_0024_SQL_PERMISSIONS_INIT_ERROR", className), e);
        }
        return null;
    }
}
