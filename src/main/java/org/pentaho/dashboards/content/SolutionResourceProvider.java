/*
 * Serves files from the plugin's "resources" folder under the solution's system directory, with
 * the MIME type taken from the file name. resolvePath builds the folder path and the requested
 * path, and returns null when isWithin rejects the requested path as lying outside the folder.
 */
package org.pentaho.dashboards.content;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.util.web.MimeHelper;

public class SolutionResourceProvider extends TemplateContentLoader implements Serializable {

    private static final long serialVersionUID = 5913182187373314308L;

    @Override
    protected String getMimeType(String fileName) {
        // The MIME type comes from the file name through MimeHelper, so it follows the requested
        // file's extension.
        return MimeHelper.getMimeTypeFromFileName( fileName );
    }
    
    @Override
    public Log getLog() {
        return LogFactory.getLog( SolutionResourceProvider.class );
    }

    @Override
    protected String resolvePath( String resource, String baseDir  ) {   
    	// Example: baseDir "dashboards" and resource "img/a.png" give base
    	// "system/dashboards/resources/" and path "system/dashboards/resources/img/a.png".
    	String base = PentahoSystem.getApplicationContext().getSolutionPath("system/"+baseDir+"/resources/");
    	String path = PentahoSystem.getApplicationContext().getSolutionPath("system/"+baseDir+"/resources/" +( resource ));
    	return isWithin( base, path ) ? path : null;
    }

    
}
