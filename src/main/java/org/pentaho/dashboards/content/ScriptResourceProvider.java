/*
 * Serves files from the plugin's "script" folder under the solution's system directory, always
 * with the text/javascript MIME type. resolvePath builds the folder path and the requested path,
 * and returns null when isWithin rejects the requested path as lying outside the folder.
 */
package org.pentaho.dashboards.content;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.engine.core.system.PentahoSystem;

public class ScriptResourceProvider extends TemplateContentLoader implements Serializable {

    private static final long serialVersionUID = 5913182187373314308L;

    private static final String mimeType = "text/javascript"; //$NON-NLS-1$
    
    @Override
    protected String getMimeType(String fileName) {
        return mimeType;
    }
    
    @Override
    public Log getLog() {
        return LogFactory.getLog( ScriptResourceProvider.class );
    }

    @Override
    protected String resolvePath( String resource, String baseDir ) {
        // Example: baseDir "dashboards" and resource "a/b.js" give base
        // "system/dashboards/script/" and path "system/dashboards/script/a/b.js", both resolved
        // against the solution path.
        String base = PentahoSystem.getApplicationContext().getSolutionPath("system/"+baseDir+"/script/");
        String path = PentahoSystem.getApplicationContext().getSolutionPath("system/"+baseDir+"/script/" +( resource ));
        return isWithin( base, path ) ? path : null;
    }

    
}
