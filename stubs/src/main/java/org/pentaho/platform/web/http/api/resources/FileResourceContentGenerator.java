// Stand-in for the platform's generator of a repository file's content: the host gives it the
// session, the file, the output stream and an instance id, then calls execute().
package org.pentaho.platform.web.http.api.resources;

import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.engine.core.system.PentahoBase;

public abstract class FileResourceContentGenerator extends PentahoBase {

  private static final long serialVersionUID = 1L;

  protected IPentahoSession userSession;

  protected String instanceId;

  /** The MIME type of the output for a file of that extension. */
  public abstract String getMimeType( String extension );

  public abstract void setRepositoryFile( RepositoryFile file );

  public abstract void setOutputStream( OutputStream out );

  public abstract void execute() throws Exception;

  @Override
  public Log getLogger() {
    return LogFactory.getLog( getClass() );
  }

  public void setSession( IPentahoSession session ) {
    this.userSession = session;
  }

  public void setInstanceId( String instanceId ) {
    this.instanceId = instanceId;
  }

  public String getObjectName() {
    return getClass().getName();
  }
}
