/*
 * Renders a repository dashboard file as an HTML page. execute() logs the request and writes a
 * start audit record. It then loads the dashboard through a license check and an XML parse, and
 * renders it with DashboardContentWriter to the output stream before writing an end audit record.
 * setOutputStream and setRepositoryFile are expected to be called before execute(), which reads
 * both fields. If the license check fails, a license error page is written instead and the run
 * ends early.
 */
package org.pentaho.dashboards.content;

import com.pentaho.commons.dsc.LicenseVerifier;
import com.pentaho.commons.dsc.params.DParam;
import com.pentaho.plugin.core.LicenseMessageUtil;

import java.io.OutputStream;
import java.security.InvalidParameterException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.pentaho.dashboards.model.Dashboard;
import org.pentaho.dashboards.dom.DashboardDocumentLoader;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.engine.core.audit.AuditHelper;
import org.pentaho.platform.repository2.unified.fileio.RepositoryFileInputStream;
import org.pentaho.platform.web.http.api.resources.FileResourceContentGenerator;

public class WebAppContentGenerator extends FileResourceContentGenerator {

  private static final Log LOG = LogFactory.getLog( WebAppContentGenerator.class );

  private OutputStream outputStream;

  private RepositoryFile repositoryFile;

  private static final String DASHBOARD_RENDERER_TYPE = "dashboard renderer"; //$NON-NLS-1$

  @Override
  public String getMimeType( String extension ) {
    // The extension is ignored; the result is always HTML.
    return "text/html";
  }

  @Override
  public void execute() throws Exception {
    String msg = "I'm loading a dashboard"; //$NON-NLS-1$

    genLogIdFromInfo( instanceId, DashboardRenderer.LOG_ID, msg );

    String debugLine = msg;
    // The audit records carry the file path when a file is set, and otherwise the generic message.
    if ( repositoryFile != null ) {
      debugLine = repositoryFile.getPath();
    }

    long start = auditStart( debugLine );

    Dashboard dashboard = null;
    try {
      dashboard = loadDashboard( repositoryFile );
    } catch ( com.pentaho.commons.dsc.LicenseException ee ) {
      outputStream.write( LicenseMessageUtil
          .getLicenseErrorTemplate(
              Messages.getMessage( "WebAppContentGenerator.LICENSE_ERROR_TITLE" ),
              Messages.getMessage( "WebAppContentGenerator.LICENSE_ERROR" ) ).getBytes() );

      // Returning here writes no end audit record, so the start record is left without a matching
      // end.
      return;
    }

    DashboardContentWriter contentWriter = new DashboardContentWriter();
    contentWriter.render( dashboard, outputStream, null, msg, false );
    auditEnd( debugLine, start );
  }

  public void setOutputStream( OutputStream os ) {
    this.outputStream = os;
  }

  public OutputStream getOutputStream() {
    return this.outputStream;
  }

  public RepositoryFile getRepositoryFile() {
    return repositoryFile;
  }

  public void setRepositoryFile( RepositoryFile repositoryFile ) {
    this.repositoryFile = repositoryFile;
  }

  /**
   * Package-private, so other classes in this package can load a dashboard the same way without
   * going through execute().
   */
  static Dashboard loadDashboard( RepositoryFile file ) throws Exception {
    return DashboardDocumentLoader.loadDashboard( readDashboardXml( file ), false );
  }

  private static Document readDashboardXml( RepositoryFile file ) throws Exception {
    // The license is verified before the file is opened, so an unlicensed install fails without
    // reading repository content.
    LicenseVerifier.verify( new DParam( WebAppContentGenerator.class ) );

    Document document = null;
    try {
      document = XmlDocumentParser.parse( new RepositoryFileInputStream( file ) );
    } catch ( Exception e ) {
      LOG.error( Messages.getRawFormattedMessage( "DashboardRenderer.ERROR_0013_LOADING_DASHBOARD", file.getPath() ), //$NON-NLS-1$
          e );
      throw e;
    }

    // A null parse result is turned into an InvalidParameterException carrying the localized
    // message, while the log uses the raw message.
    if ( document == null ) {
      LOG.error( Messages.getRawFormattedMessage( "DashboardRenderer.ERROR_0014_PARSING_DASHBOARD", file.getPath() ) ); //$NON-NLS-1$
      throw new InvalidParameterException( Messages.getFormattedMessage(
          "DashboardRenderer.ERROR_0014_PARSING_DASHBOARD", file.getPath() ) ); //$NON-NLS-1$
    }

    return document;
  }

  /**
   * Returns the start time in milliseconds, which the caller must pass to auditEnd to compute the
   * duration.
   */
  protected long auditStart( String debugLine ) {
    long start = System.currentTimeMillis();
    AuditHelper
        .audit(
            userSession.getId(),
            userSession.getName(),
            debugLine,
            getObjectName(),
            DASHBOARD_RENDERER_TYPE, "instance_start", instanceId, "", //$NON-NLS-1$ //$NON-NLS-2$
            0, this );
    return start;
  }

  /**
   * The duration is logged in seconds as a float, computed from milliseconds. For example, start
   * 1000 and end 2500 give 1.5.
   */
  protected void auditEnd( String debugLine, long start ) {
    long end = System.currentTimeMillis();
    AuditHelper
        .audit(
            userSession.getId(),
            userSession.getName(),
            debugLine,
            getObjectName(),
            DASHBOARD_RENDERER_TYPE, "instance_end", instanceId, "", //$NON-NLS-1$ //$NON-NLS-2$
            ( (float) ( end - start ) / 1000 ), this );
  }
}
