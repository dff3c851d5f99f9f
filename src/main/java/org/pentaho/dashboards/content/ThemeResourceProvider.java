/*
 * Serves theme files whose resource path begins with a theme name. resolvePath splits the path at
 * the first slash and builds a path under the themes folder. It returns null when there is no
 * slash or when isWithin rejects the result. writeThemeResource removes a leading "themes/" and
 * streams the rest through a ThemeLoader for the named theme; a name with no slash writes nothing.
 */
package org.pentaho.dashboards.content;

import java.io.OutputStream;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.ILogger;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.util.web.MimeHelper;
import org.pentaho.dashboards.theme.ThemeLoader;

public class ThemeResourceProvider extends TemplateContentLoader implements Serializable {

    private static final long serialVersionUID = 5913182187373314308L;

    @Override
    protected String getMimeType(String fileName) {
        return MimeHelper.getMimeTypeFromFileName( fileName );
    }
    
    @Override
    public Log getLog() {
        return LogFactory.getLog( ThemeResourceProvider.class );
    }

    @Override
    protected String resolvePath( String resource, String baseDir ) {
        
        // theme is first path element
        int tslash = resource.indexOf('/');
        // Example: resource "pentaho/img/x.png" with baseDir "dashboards" gives theme "pentaho"
        // and rpath "/img/x.png", which keeps its leading slash, so the path is
        // "system/dashboards/themes/pentaho/dashboards/pentaho/img/x.png".
        if( tslash != -1 ){
            String theme = resource.substring(0, tslash);
            String rpath = resource.substring(tslash);
            String base = PentahoSystem.getApplicationContext().getSolutionPath("system/"+baseDir+"/themes/");
            String path = PentahoSystem.getApplicationContext().getSolutionPath("system/"+baseDir+"/themes/"+ theme  + "/"+baseDir+"/"+theme+ rpath );
            return isWithin( base, path ) ? path : null;
        }
        return null;
    }

    
	public void writeThemeResource( String name, String family, OutputStream out, ILogger logger, IPentahoSession session ) throws Exception {
		// Only the first "themes/" is removed; replaceFirst takes a regex, but this pattern has no
		// special characters.
		if (name.startsWith("themes/")) name = name.replaceFirst("themes/", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		// theme is first path element
        int tslash = name.indexOf('/');
        if( tslash != -1 ){
            String theme = name.substring(0, tslash);
            String rpath = name.substring(tslash);
            // The theme is the first path segment and rpath keeps its leading slash; for example,
            // "pentaho/css/a.css" reads "/css/a.css" from the "pentaho" theme.
            ThemeLoader reader = new ThemeLoader(theme);
            reader.writeResource( rpath,  out );
		}
    }
    
}
