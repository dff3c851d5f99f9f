package org.pentaho.dashboards.content;

import java.io.File;
import java.io.IOException;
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
        String base = PentahoSystem.getApplicationContext().getSolutionPath("system/"+baseDir+"/script/");
        String path = PentahoSystem.getApplicationContext().getSolutionPath("system/"+baseDir+"/script/" +( resource ));
        return isWithin( base, path ) ? path : null;
    }

    private static boolean isWithin( String base, String path ) {
        try {
            String b = new File( base ).getCanonicalPath();
            String p = new File( path ).getCanonicalPath();
            return p.equals( b ) || p.startsWith( b.endsWith( File.separator ) ? b : b + File.separator );
        } catch( IOException e ) {
            return false;
        }
    }
    
}
