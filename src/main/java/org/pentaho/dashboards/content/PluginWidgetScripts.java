/*
 * Reads this plugin's settings, and builds the list of widget script URLs that plugins register
 * for each content type. The list is built once and held in a static volatile field shared by all
 * instances. It is filled in a local list and assigned only after it is complete, so readers never
 * see it half filled.
 */
package org.pentaho.dashboards.content;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IPluginManager;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.engine.core.system.PentahoRequestContextHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;

public class PluginWidgetScripts {
    
    private static final Log log = LogFactory.getLog( PluginWidgetScripts.class );
    
    private static volatile List<String> widgetScripts;
    
    protected IPluginResourceLoader resourceLoader = null;
    
    /**
     * Looks up the platform resource loader on first use and reuses it afterwards.
     */
    public IPluginResourceLoader getResourceLoader(){
        if( resourceLoader == null ){
            resourceLoader = PentahoSystem.get(IPluginResourceLoader.class, null);
        }
        return this.resourceLoader;
    }
    
    /**
     * Keys get a "settings/" prefix, so "dashboard-printing-enabled" reads
     * "settings/dashboard-printing-enabled"; def is returned when that setting is not set.
     */
    public String getSetting( String key, String def ){
        return getResourceLoader().getPluginSetting( PluginWidgetScripts.class, "settings/"+key, def);
    }
     
    
    public List<String> getWidgetScripts(){
        
        if( widgetScripts != null ){
            return widgetScripts;
        }
        
        // filled in a list of its own and shared only when complete
        List<String> scripts = new ArrayList<String>();
        IPluginManager pluginManager = PentahoSystem.get( IPluginManager.class, null);
        IPluginResourceLoader loader = getResourceLoader();
        
        // For each content type, the owning plugin's "dashboard-widgets/<type>" setting names a
        // script. Types with no owning plugin are logged and skipped, and types without the
        // setting add nothing.
        for( String type : pluginManager.getContentTypes() ){
            String pluginName = pluginManager.getPluginIdForType( type );
            if( pluginName == null ){
                log.warn( MessageFormat.format(
                        "Not able to find dashboards plugin for content type {0}. There is no plugin registered that can service this type",  //$NON-NLS-1$
                        type));
                continue;
            }
            String script = loader.getPluginSetting( pluginManager.getClassLoader( pluginName ), "dashboard-widgets/"+type, null); //$NON-NLS-1$
            String ctx = PentahoRequestContextHolder.getRequestContext().getContextPath();
            if( script != null ){
                // Example: context "/pentaho/", plugin "p" and script "w.js" give
                // "/pentaho/api/repos/p/w.js"; the context path is joined with no separator, so it
                // must end with "/".
                scripts.add( ctx + "api/repos/" + pluginName+ "/" + script ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        widgetScripts = scripts;
        return scripts;
    }
    
}
