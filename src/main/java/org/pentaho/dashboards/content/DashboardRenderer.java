/*
 * Serves the dashboard designer's HTTP requests as a platform content generator. createContent
 * checks the output handler, content item and stream. It then routes the request by its cmd path
 * (theme files, print pages) or by the request's command parameter, which defaults to "new"
 * without a repository file and to "edit" with one. The commands build new or stored dashboards,
 * render or convert posted dashboard XML and XUL, save edited dashboards to the unified
 * repository, describe xaction parameters, draw charts, and run SQL, MQL or metadata queries
 * through CDA or the metadata query component. The per-request instance id and user session, the
 * permission handlers and the plugin settings are shared by all of these paths. Once the stream is
 * open, failures inside the dispatch are written to the response HTML-encoded and logged, not
 * thrown.
 */
package org.pentaho.dashboards.content;

import com.pentaho.commons.dsc.PentahoDscContent;
import com.pentaho.commons.dsc.params.DParam;
import com.pentaho.plugin.core.LicenseMessageUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.owasp.encoder.Encode;
import org.pentaho.commons.connection.IPentahoMetaData;
import org.pentaho.commons.connection.IPentahoResultSet;
import org.pentaho.dashboards.content.printing.ScreenshotCreatorProcess;
import org.pentaho.dashboards.dom.DashboardDocumentLoader;
import org.pentaho.dashboards.dom.DashboardDomHelper;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.dashboards.model.Dashboard;
import org.pentaho.dashboards.model.TemplateRef;
import org.pentaho.dashboards.model.ThemeRef;
import org.pentaho.dashboards.registry.TemplateRegistry;
import org.pentaho.dashboards.registry.ThemeRegistry;
import org.pentaho.dashboards.template.ContentHolder;
import org.pentaho.dashboards.template.ThemeContainer;
import org.pentaho.dashboards.template.ThemeRenderer;
import org.pentaho.dashboards.template.ThemeXulHelper;
import org.pentaho.dashboards.theme.ThemeLoader;
import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.dashboards.theme.xul.ThemeXulLoader;
import org.pentaho.dashboards.theme.xul.containers.ThemeTree;
import org.pentaho.dashboards.tree.XulTreeBuilder;
import org.pentaho.metadata.model.concept.types.LocalizedString;
import org.pentaho.metadata.model.concept.util.DataFormatter;
import org.pentaho.metadata.query.model.util.QueryModelMetaData;
import org.pentaho.platform.api.engine.IActionParameter;
import org.pentaho.platform.api.engine.IActionSequence;
import org.pentaho.platform.api.engine.IMimeTypeListener;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.api.repository.IContentItem;
import org.pentaho.platform.api.repository2.unified.IUnifiedRepository;
import org.pentaho.platform.api.repository2.unified.RepositoryFile;
import org.pentaho.platform.api.repository2.unified.UnifiedRepositoryException;
import org.pentaho.platform.api.repository2.unified.data.simple.SimpleRepositoryFileData;
import org.pentaho.platform.api.util.PentahoChainedException;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;
import org.pentaho.platform.engine.core.audit.AuditHelper;
import org.pentaho.platform.engine.core.system.PentahoRequestContextHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.services.ActionSequenceJCRHelper;
import org.pentaho.platform.engine.services.actionsequence.ActionParameterSource;
import org.pentaho.platform.engine.services.solution.BaseContentGenerator;
import org.pentaho.platform.plugin.action.chartbeans.ChartBeansGeneratorUtil;
import org.pentaho.platform.plugin.action.pentahometadata.MetadataQueryComponent;
import org.pentaho.platform.repository2.unified.fileio.RepositoryFileInputStream;
import org.pentaho.platform.util.JsonArray;
import org.pentaho.platform.util.JsonObject;
import org.pentaho.platform.util.JsonUtils;
import org.pentaho.platform.util.UUIDUtil;
import org.pentaho.platform.util.messages.LocaleHelper;
import org.pentaho.reporting.libraries.resourceloader.ResourceKey;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulContainer;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.XulLoader;
import org.pentaho.ui.xul.XulOverlay;
import org.pentaho.ui.xul.dom.Document;
import org.pentaho.ui.xul.impl.DefaultXulOverlay;

import pt.webdetails.cda.CdaEngine;
import pt.webdetails.cda.CdaPluginEnvironment;
import pt.webdetails.cda.PentahoCdaEnvironment;
import pt.webdetails.cda.connections.Connection;
import pt.webdetails.cda.connections.metadata.MetadataConnection;
import pt.webdetails.cda.connections.sql.JndiConnection;
import pt.webdetails.cda.dataaccess.MqlDataAccess;
import pt.webdetails.cda.dataaccess.Parameter;
import pt.webdetails.cda.dataaccess.SimpleDataAccess;
import pt.webdetails.cda.dataaccess.SqlDataAccess;
import pt.webdetails.cda.exporter.ExporterEngine;
import pt.webdetails.cda.query.QueryOptions;
import pt.webdetails.cda.settings.CdaSettings;
import pt.webdetails.cpf.PluginEnvironment;

public class DashboardRenderer extends BaseContentGenerator {

  private static final long serialVersionUID = -2745739499369004375L;

  /**
   * Passed with the instance id to genLogIdFromInfo, so the log lines of one request share one id
   * prefix.
   */
  static final String LOG_ID = "DASHBOARD-ENGINE";
  /**
   * Job name recorded in every audit row written by auditStart and auditEnd.
   */
  private static final String AUDIT_NAME = "dashboard renderer";
  private static final String MIME_TYPE_HTML = "text/html";
  /**
   * Cmd paths starting with this prefix are served as theme files before any command parameter is
   * read.
   */
  private static final String THEMES_PATH = "/themes/";
  /**
   * Plugin folder name handed to the theme resource provider and to the XUL renderer.
   */
  public static final String DASHBOARDS_FOLDER = "dashboards";

  /**
   * When false, the print page loads dashboard-printing.js from the compressed/ script folder.
   */
  protected boolean debugMode = false;

  private static Log LOGGER = LogFactory.getLog(DashboardRenderer.class);

  /**
   * Tells whether the current user may run SQL or create URL widgets; saving and the query
   * commands check it.
   */
  private PermissionHandlers permissions = new PermissionHandlers();

  /**
   * Source of the plugin settings read here (printing, max-age, URL white list) and of the
   * resource loader used for bundled templates and fragments.
   */
  private PluginWidgetScripts settings = new PluginWidgetScripts();

  /**
   * Only the exact lowercase value "false" turns printing off; a missing setting, "FALSE" or any
   * other text leaves it on. Gates the /print path and the printAuth and print commands.
   */
  protected boolean isPrintingEnabled() {
    return !"false".equals( settings.getSetting("dashboard-printing-enabled","true") ); //True by default
  }
  
  @Override
  public Log getLogger() {
    return LogFactory.getLog(DashboardRenderer.class);
  }

  /**
   * Sets the "Cache-Control" header if max-age is set and not 0
   */
  protected void setCacheControlHeader() {
    // The default "0" makes the method do nothing; e.g. a setting of 3600 yields the header
    // "Cache-Control: max-age=3600".
    String maxAge = settings.getSetting("max-age","0");
    if (maxAge == null || "0".equals(maxAge)) {
      return;
    }
    IParameterProvider pathProvider = parameterProviders.get("path");
    if (maxAge != null) {
      // set max age header
      HttpServletResponse response = ((HttpServletResponse) pathProvider.getParameter("httpresponse"));
      // When the path provider holds no servlet response, no header is set.
      if (response != null) {
        response.setHeader( "Cache-Control", "max-age=" + maxAge );
      }

    }
  }

  /**
   * Dispatches the request by its cmd path or its command parameter.
   */
  public void createContent() throws Exception {

    // Each request gets a fresh instance id, used for the log id, the audit rows and the content
    // item.
    setInstanceId(UUIDUtil.getUUIDAsString());
    genLogIdFromInfo(instanceId, LOG_ID, "");

    OutputStream out = null;
    if (outputHandler == null) {
      error(Messages.getRawMessage("DashboardRenderer.ERROR_0001_NO_OUTPUT_HANDLER")); //$NON-NLS-1$
      throw new InvalidParameterException(Messages.getMessage("DashboardRenderer.ERROR_0001_NO_OUTPUT_HANDLER")); //$NON-NLS-1$
    }
    // The content item is opened as HTML; the theme, query and chart branches later change its
    // MIME type.
    IContentItem contentItem = outputHandler.getOutputContentItem("response", "content",
        instanceId, MIME_TYPE_HTML);
    if (contentItem == null) {
      error(Messages.getRawMessage("DashboardRenderer.ERROR_0002_NO_CONTENT_ITEM")); //$NON-NLS-1$
      throw new InvalidParameterException(Messages.getMessage("DashboardRenderer.ERROR_0002_NO_CONTENT_ITEM")); //$NON-NLS-1$
    }
    out = contentItem.getOutputStream(null);
    // A stream is required and the platform must have started. These checks run before the try
    // block, so their exceptions reach the caller and nothing is written.
    if (out == null || !PentahoSystem.getInitializedOK()) {
      error(Messages.getRawMessage("DashboardRenderer.ERROR_0003_NO_OUTPUT_STREAM")); //$NON-NLS-1$
      throw new InvalidParameterException(Messages.getMessage("DashboardRenderer.ERROR_0003_NO_OUTPUT_STREAM")); //$NON-NLS-1$
    }

    try {
      // get the command parameter
      IParameterProvider pathProvider = parameterProviders.get("path"); //$NON-NLS-1$
      if (pathProvider != null) {
        String path = pathProvider.getStringParameter("cmd", null); //$NON-NLS-1$
        if (StringUtils.isNotEmpty(path)) {
          // A cmd such as "themes/onyx/style.css" becomes "/themes/onyx/style.css", so the prefix
          // tests below match with or without a leading slash.
          if (!path.startsWith("/")) {
            path = "/" + path;
          }

          if (StringUtils.isNotEmpty(path)) {
            // The log id is regenerated to include the path, so later log lines name the requested
            // resource.
            genLogIdFromInfo(instanceId, LOG_ID, path);
  
            if (path.startsWith(THEMES_PATH)) {
              setCacheControlHeader();
              ThemeResourceProvider resourceProvider = new ThemeResourceProvider();
              contentItem.setMimeType(resourceProvider.getMimeType(path));
              // The leading slash is dropped again, so the provider gets a plugin-relative path
              // such as "themes/onyx/style.css".
              resourceProvider.writeThemeResource(path.substring(1), DASHBOARDS_FOLDER, out, this, userSession);
              return;
            } else if (path.startsWith("/print")) { //$NON-NLS-1$
              if (isPrintingEnabled()) {
                writeAuthenticatedPage(pathProvider, out);
                return;
              }
              String msg = Messages.getRawMessage("DashboardRenderer.ERROR_0034_PRINTING_NOT_ENABLED");
              error(msg);
              // This exception is caught by the generic handler below, so the caller sees the
              // encoded message in the response body.
              throw new InvalidParameterException(Messages.getMessage("DashboardRenderer.ERROR_0034_PRINTING_NOT_ENABLED")); //$NON-NLS-1$
            }
          }
        }
      }

      // we should have a command
      // get parameter provider
      IParameterProvider requestParams = parameterProviders.get("request");
      // Only reached when the cmd path matched neither prefix; every command from here on is read
      // from the request parameters.
      if (requestParams == null) {
        error(Messages.getRawMessage("DashboardRenderer.ERROR_0017_NO_REQUEST_PARAMS")); //$NON-NLS-1$
        throw new InvalidParameterException(Messages.getMessage("DashboardRenderer.ERROR_0017_NO_REQUEST_PARAMS")); //$NON-NLS-1$
      }

      // set the mime type in the response
      IMimeTypeListener mimeTypeListener = outputHandler.getMimeTypeListener();
      if (mimeTypeListener != null) {
        mimeTypeListener.setMimeType(MIME_TYPE_HTML);
      }

      // keep track of the actionSequence that the user requested
      RepositoryFile file = (RepositoryFile) pathProvider.getParameter("file");

      String fullPath = file == null ? null : file.getPath();
      // The session action name set here is later read by writeChart as the chart's obj_id; it is
      // null for a new dashboard.
      userSession.setActionName(fullPath); 

      // The repository file resolved from the URL decides the default: "new" without a file,
      // "edit" with one.
      String command = requestParams.getStringParameter("command", file == null ? "new" : "edit"); 

      // A command that matches no branch writes nothing and returns normally.
      if ("new".equals(command)) { //$NON-NLS-1$
        // create a new dashboard on the fly and write it to the stream
        long start = auditStart("New Dashboard"); //$NON-NLS-1$
		
        // The dashboard is built in memory from the bundled template and is not saved by this
        // branch.
        Dashboard dash = createNewDashboard();
        DashboardContentWriter writer = new DashboardContentWriter();
        writer.render(dash, out, null, fullPath, true);

        auditEnd("New Dashboard", start); //$NON-NLS-1$

      } else if ("edit".equals(command)) { //$NON-NLS-1$
        // we are editing a dashboard, write the xul to the stream
        Dashboard dash = WebAppContentGenerator.loadDashboard(file);

        
        // The stored dashboard loaded from the repository file is rendered through the same writer
        // as a new one.
        DashboardContentWriter writer = new DashboardContentWriter();
        writer.render(dash, out, null, fullPath, true);

      } else if ("render".equals(command)) { //$NON-NLS-1$
		// Render the current unsaved dashboard that is being edited. It is not
		// reloaded from the repository; its XML is passed in by the caller.
		long start = auditStart("Render Dashboard"); //$NON-NLS-1$

		String docXml = requestParams.getStringParameter("dashboardXml", null); //$NON-NLS-1$
		// Parse failures are logged and rethrown by parseDashboardXml and end in the generic catch
		// below.
		Dashboard dash = parseDashboardXml(docXml);
		String resourceName = Messages.getMessage("DashboardRenderer.ERROR_0019_RECEIVED_FROM_CALLER"); //$NON-NLS-1$
		
		DashboardContentWriter writer = new DashboardContentWriter();
		writer.render(dash, out, null, resourceName, false); 

		auditEnd("Render Dashboard", start); //$NON-NLS-1$

      } else if ("templatecontents".equals(command)) { //$NON-NLS-1$
        // type=html writes only the template HTML; any other value writes the JavaScript window
        // definition of its elements.
        String format = requestParams.getStringParameter("type", "html"); //$NON-NLS-1$ //$NON-NLS-2$
        String resourceName = Messages.getMessage("DashboardRenderer.ERROR_0019_RECEIVED_FROM_CALLER"); //$NON-NLS-1$
        String docXml = requestParams.getStringParameter("dashboardXml", null); //$NON-NLS-1$
        Dashboard dash = parseDashboardXml(docXml);

        writeDashboard(dash, "html".equals(format), out, resourceName); //$NON-NLS-1$
      } else if ("save".equals(command)) { //$NON-NLS-1$
        
        // In kiosk mode saving is refused with a message and a normal response, before the posted
        // XML is even parsed.
        if ("true".equalsIgnoreCase(PentahoSystem.getSystemSetting("kiosk-mode", "false"))) {
          out.write( Messages.getMessage("DashboardRenderer.USER_FEATURE_DISABLED").getBytes( LocaleHelper.getSystemEncoding() ));
          return;
        }
        String docXml = requestParams.getStringParameter("dashboardXml", null); //$NON-NLS-1$
        String[] names = requestParams.getStringArrayParameter("action_name", null); //$NON-NLS-1$
        String[] paths = requestParams.getStringArrayParameter("path", null); //$NON-NLS-1$
        // Only the first action_name and path values are used; missing ones are left null.
        String name = names != null && names.length > 0 ? names[0] : null;
        String path = paths != null && paths.length > 0 ? paths[0] : null;
        org.dom4j.Document editDocument;
        // The widgets are converted and permission-checked first, so a dashboard with a forbidden
        // SQL or URL widget never reaches the repository.
        editDocument = prepareDashboardForSave(docXml);
        saveDashboard(editDocument, name, path);
        // The client receives the literal text Success only after the repository call has
        // returned.
        out.write( "Success".getBytes( LocaleHelper.getSystemEncoding() ) ); //$NON-NLS-1$
      } else if ("xultree".equals(command)) {
        String docXml = requestParams.getStringParameter("dashboardXml", null); //$NON-NLS-1$
        writeXulTree(docXml, requestParams, out);
      } else if ("xulconvert".equals(command)) {
        // Converted XUL responses may be cached by the browser when max-age is configured.
        setCacheControlHeader();
        writeXulConverted(requestParams, out);
      } else if ("xactionparams".equals(command)) { //$NON-NLS-1$
        // get the xaction xml file a write the parameter information to the
        // output stream
        String docXml = requestParams.getStringParameter("xactionref", null); //$NON-NLS-1$

        writeXactionParams(docXml, out);
      } else if ("baseurl".equals(command)) { //$NON-NLS-1$
        // return the baseurl for this installation
        out.write(PentahoSystem.getApplicationContext().getFullyQualifiedServerURL().getBytes());
      } else if ("contextpath".equals(command)) {
        // Nothing is written when the request has no context path or it is empty.
        String contextPath = PentahoRequestContextHolder.getRequestContext().getContextPath();
        if (contextPath != null && contextPath.length() > 0) {
          out.write(contextPath.getBytes());
        }
      } else if ("list".equals(command) || "listmql".equals(command)) {
        // return the results of a SQL or MQL query, depending on the command
        writeQueryList(out, contentItem, "list".equals(command) ? QueryLanguage.SQL : QueryLanguage.MQL, requestParams);
        
      } else if ("executeQuery".equals(command)) { //$NON-NLS-1$
        // use the JNDI datasource specified by a parameter to execute the query
        writeQueryDataGrid(out, contentItem, requestParams);
      } else if ("doChart".equals(command)) {
        // Chart HTML is produced from the posted chart and data models; see writeChart.
        writeChart(requestParams, contentItem, out);
      } else if ("dataGrid".equals(command)) {
        writeMetadataQueryResults(requestParams, contentItem, out);
      } else if ("checkWhiteList".equals(command)) { //$NON-NLS-1$
        // check the url against the url white list
        String url = requestParams.getStringParameter("url", null); //$NON-NLS-1$
        writeUrlWhiteListCheck(url, out);
      } else if ("printAuth".equals(command)) {
        // Same gate as the /print path, reached through the command parameter instead.
        if (isPrintingEnabled()) {
          writeAuthenticatedPage(pathProvider, out);
          return;
        }
        String msg = Messages.getRawMessage("DashboardRenderer.ERROR_0034_PRINTING_NOT_ENABLED");
        error(msg);
        throw new InvalidParameterException(Messages.getMessage("DashboardRenderer.ERROR_0034_PRINTING_NOT_ENABLED")); 
      } else if ("print".equals(command)) {
        if (isPrintingEnabled()) {
          // Takes a screenshot of the dashboard and wraps it in the print page template.
          writePrintedDashboard(pathProvider, requestParams, out);
          return;
        }
        String msg = Messages.getRawMessage("DashboardRenderer.ERROR_0034_PRINTING_NOT_ENABLED");
        error(msg);
        throw new InvalidParameterException(Messages.getMessage("DashboardRenderer.ERROR_0034_PRINTING_NOT_ENABLED")); 
      }

    } catch (com.pentaho.commons.dsc.f e) {
      // Writes the localized license error page in place of the dashboard and returns without
      // logging.
      out.write(LicenseMessageUtil.getLicenseErrorTemplate(//
          Messages.getMessage("WebAppContentGenerator.LICENSE_ERROR_TITLE"),//
          Messages.getMessage("WebAppContentGenerator.LICENSE_ERROR"))//
          .getBytes(LocaleHelper.getSystemEncoding()));
      return;
    } catch (Exception ex) {
      try {
        if (out != null) {
          // The message is HTML-encoded because the response was opened as HTML; a null message is
          // replaced by a localized notice.
          out.write(Encode.forHtml(
                  (ex.getMessage() != null)? ex.getMessage() : Messages.getRawMessage("DashboardRenderer.ERROR_0030_EXCEPTION_MESSAGE_IS_NULL")
                        ).getBytes(LocaleHelper.getSystemEncoding()));
        }
        error(Messages.getRawMessage("DashboardRenderer.ERROR_0021_COULD_NOT_RENDER_DASHBOARD"), ex); //$NON-NLS-1$
      } catch (Exception e) { // cannot write to stream
        // When writing the message fails as well, both the original exception and the write
        // failure are logged and nothing is rethrown.
        error("unknown error", ex); //$NON-NLS-1$
        error("unknown error", e); //$NON-NLS-1$
      }
    } 

  }

  /**
   * Writes an empty HTML5 page titled authenticated, with the content type set directly on the
   * servlet response taken from the path provider.
   */
  protected void writeAuthenticatedPage( IParameterProvider pathProvider, OutputStream out ) throws Exception {
    HttpServletResponse response = ((HttpServletResponse) pathProvider.getParameter("httpresponse"));
    response.setHeader( "content-type", MIME_TYPE_HTML );
    StringBuilder builder = new StringBuilder();
    builder.append("<!DOCTYPE html>"); // set to HTML 5
    builder.append("<html>");
    builder.append("<head>");
    builder.append("<title>authenticated</title>");
    builder.append("</head>");
    builder.append("<body>");
    builder.append("</body>");
    builder.append("</html>");
    out.write( builder.toString().getBytes() );
  }

  /**
   * Takes a screenshot of the dashboard, given as an HTML blob or an http(s) URL, then fills the
   * bundled print_dash.html template with the theme, title, screenshot and script values. Any
   * failure, including an unrecognized dashboard value, is logged and answered with the plain-text
   * error message instead of the page.
   */
  protected void writePrintedDashboard( IParameterProvider pathProvider, IParameterProvider requestProvider, OutputStream out ) throws Exception {
    HttpServletResponse response = ((HttpServletResponse) pathProvider.getParameter("httpresponse"));
    try {
      ScreenshotCreatorProcess renderer = new ScreenshotCreatorProcess( userSession );

      // render parameters
      String contextPath = requestProvider.getStringParameter("CONTEXT_PATH","null"); //$NON-NLS-1$
      String moduleThemeTree = requestProvider.getStringParameter("module_theme_tree","null"); //$NON-NLS-1$
      String coreThemeTree = requestProvider.getStringParameter("core_theme_tree","null"); //$NON-NLS-1$
      String activeTheme = requestProvider.getStringParameter("active_theme","onyx"); //$NON-NLS-1$
      String title = requestProvider.getStringParameter("title","Dashboard");
      
      // screenshot params
      int width = (int) requestProvider.getLongParameter("width",1024);
      // The screen size defaults to 1024 by 768; both values are narrowed from long to int.
      int height = (int) requestProvider.getLongParameter("height",768);
      String dashboard = requestProvider.getStringParameter("dashboard",null);

      // perform the screenshot & parse out the file
      if ( dashboard.startsWith("<html") ) { //$NON-NLS-1$
        info("specified dashboard parameter is a HTML blob.");
        renderer.renderHtml( width, height, dashboard );
      } else if ( dashboard.startsWith("http://") || dashboard.startsWith("https://") ) { //$NON-NLS-1$
        info("specified dashboard parameter is a url.");
        renderer.renderUrl( width, height, dashboard );
      } else {
        String msg = Messages.getRawFormattedMessage("DashboardRenderer.ERROR_0031_ILLEGAL_DASHBOARD_PRINTING_PARAMETER", "dashboard");
        error(msg);
        throw new IllegalArgumentException(msg);
      }

      // The file name of the rendered screenshot becomes the last part of its URL under
      // api/repos/dashboards/screenshots/.
      File output = renderer.getOutputFile();

      // render the template with the script, mix & screenshot values
      String screenshot = contextPath + "api/repos/dashboards/screenshots/" + output.getName(); //$NON-NLS-1$
      // The context path is used as a plain prefix, e.g. "/pentaho/" gives
      // "/pentaho/api/repos/dashboards/script/compressed/dashboard-printing.js" outside debug
      // mode.
      String scripts = contextPath + "api/repos/dashboards/script/"; //$NON-NLS-1$
      if (!debugMode) { 
        scripts = scripts + "compressed/"; //$NON-NLS-1$
      }
      String script = scripts + "dashboard-printing.js"; //$NON-NLS-1$


      IPluginResourceLoader resLoader = settings.getResourceLoader();
      // The template is read from the plugin resources on every print request.
      String layoutSrc = resLoader.getResourceAsString(this.getClass(), "/resources/includes/print_dash.html");

      // replace the ${...} variables of the template with their HTML-encoded values, searching on after each value
      Pattern v = Pattern.compile("\\$\\{([^\\}]+)\\}");
      Matcher m;
      int s = 0;
      // Each pass finds the next ${name} at or after s, replaces it, and moves s past the inserted
      // text, so inserted values are never searched again. E.g. in "<b>${title}</b>" with title
      // "A&B", the match runs from 3 to 11, the text becomes "<b>A&amp;B</b>" and s moves to 10.
      while( (m = v.matcher(layoutSrc)).find(s) ) {
        s = m.start();
        int e = m.end();
        String name = m.group(1);
        String replacement;
        if( "active_theme".equals(name)) {
          replacement = activeTheme;
        } else if( "core_theme_tree".equals(name)) {
          replacement = coreThemeTree;
        } else if( "module_theme_tree".equals(name)) {
          replacement = moduleThemeTree;
        } else if( "CONTEXT_PATH".equals(name)) {
          replacement = contextPath;
        } else if( "title".equals(name)) {
          replacement = title;
        } else if( "screenshot-url".equals(name)) {
          replacement = screenshot;
        } else if( "script".equals(name)) {
          replacement = script;
        } else {
          // Unknown names are logged and removed from the page instead of being left in it.
          warn("Unrecognized variable " + m.group() + " in include file print_dash.html");
          replacement = "";
        }
        // Every value, the URLs built above included, is HTML-encoded before it is inserted.
        replacement = Encode.forHtml(replacement);
        layoutSrc = layoutSrc.substring(0,s) + replacement + layoutSrc.substring(e);
        s += replacement.length();
      }
      // The header is set only after the page is complete, so the error branch can still switch
      // the type to text/plain.
      response.setHeader("content-type", MIME_TYPE_HTML);
      out.write( layoutSrc.getBytes() );
    } catch ( Exception ex ) {

      String msg = Messages.getRawMessage("DashboardRenderer.ERROR_0031_COULD_NOT_PRINT_DASHBOARD");
      error(msg, ex);
      response.setHeader("content-type", "text/plain");
      out.write( msg.getBytes());
    } 
  }

  /**
   * Records the instance_start audit row for the session and instance, and returns the start time
   * in milliseconds for auditEnd.
   */
  protected long auditStart( String messageType ) { //$NON-NLS-1$

    long start = System.currentTimeMillis();
    AuditHelper.audit(userSession.getId(), userSession.getName(), messageType, getObjectName(), AUDIT_NAME,
        "instance_start", instanceId, "", 0, this); //$NON-NLS-1$
    return start; 
  }

  /**
   * Records instance_end with the duration in seconds as a float, e.g. a start of 1000 ms and an
   * end of 3500 ms gives 2.5.
   */
  protected void auditEnd(String messageType, long start ) { //$NON-NLS-1$
    long end = System.currentTimeMillis();

    AuditHelper.audit(userSession.getId(), userSession.getName(), messageType, getObjectName(), AUDIT_NAME,
        "instance_end", instanceId, "", (end - start) / 1000.0F, this); //$NON-NLS-1$

  }

  /**
   * Runs the MQL in the query parameter with the inputs parsed from the parameters string. It
   * writes a JSON object with headers (id and localized name of each column) and data (one array
   * per row, each cell in its own one-element array of formatted text). When the query component
   * reports failure, nothing is written.
   */
  public void writeMetadataQueryResults(IParameterProvider requestParams, IContentItem contentItem,
      OutputStream out) throws IOException {

    String paramString = requestParams.getStringParameter("parameters", ""); //$NON-NLS-1$ //$NON-NLS-2$
    Map<String, Object> parameterMap = parseParameterMap(paramString);

    MetadataQueryComponent queryComponent = createMetadataQuery((String) requestParams.getParameter("query"), //$NON-NLS-1$
        parameterMap);

    IPentahoResultSet resultSet = null;
    try {
      // The result set is assigned only on success, and the finally block closes its connection
      // whatever happens while writing.
      if (queryComponent.execute()) {
        resultSet = queryComponent.getResultSet();

        JSONArray jsonDataArray = new JSONArray();

        JSONArray headerJSONArray = new JSONArray();

        IPentahoMetaData qmd = resultSet.getMetaData();
        // Column ids come from the first header row; the metadata is cast to QueryModelMetaData to
        // read the localized name attribute.
        Object[][] headers = qmd.getColumnHeaders();

        for (int i = 0; i < resultSet.getColumnCount(); i++) {
          JSONObject headerJSONObject = new JSONObject();
          headerJSONObject.put("id", headers[0][i].toString()); //$NON-NLS-1$
          String name = ((LocalizedString) ((QueryModelMetaData) qmd).getAttribute(0, i, "name"))
              .getLocalizedString(LocaleHelper.getLocale().toString());
          // A missing or empty localized name falls back to the column id.
          if (name == null || name.length() == 0) {
            headerJSONObject.put("name", headerJSONObject.get("id")); //$NON-NLS-1$ //$NON-NLS-2$
          } else {
            headerJSONObject.put("name", name); //$NON-NLS-1$ //$NON-NLS-2$
          }
          headerJSONArray.put(headerJSONObject);
        }

        // build up formatting information for the data contained in our
        // resultset
        // if we find a date, the format mask tells us how to render it
        // in character data
        String[] formatMasks = new String[resultSet.getColumnCount()];
        String[] dataTypes = new String[resultSet.getColumnCount()];
        IPentahoMetaData metaData = resultSet.getMetaData();
        for (int i = 0; i < resultSet.getColumnCount(); i++) {
          Object formatMask = metaData.getAttribute(0, i, "mask"); //$NON-NLS-1$
          // A column without a mask gets an empty one; the data type is stringified, so a missing
          // type becomes the text "null".
          formatMasks[i] = formatMask != null ? String.valueOf(formatMask) : ""; //$NON-NLS-1$
          dataTypes[i] = String.valueOf(metaData.getAttribute(0, i, "datatype")); //$NON-NLS-1$
        }

        // string-ify all data
        Object[] row;
        while ((row = resultSet.next()) != null) {
          JSONArray rowJSONArray = new JSONArray();
          for (int i = 0; i < resultSet.getColumnCount(); i++) {
            JSONArray jsonField = new JSONArray();
            // Each cell is formatted with its column's type and mask, so a two-column row becomes
            // [[x],[y]], where x and y are the formatted texts.
            jsonField.put(DataFormatter.getFormatedString(dataTypes[i], formatMasks[i], row[i]));
            rowJSONArray.put(jsonField);
          }
          jsonDataArray.put(rowJSONArray);
        }
        JSONObject jsonDataGrid = new JSONObject();
        try {
          jsonDataGrid.put("data", jsonDataArray); //$NON-NLS-1$
          jsonDataGrid.put("headers", headerJSONArray); //$NON-NLS-1$
        } catch (JSONException e) {
          LOGGER.error(e.getLocalizedMessage(), e);
        }
        out.write(jsonDataGrid.toString().getBytes(LocaleHelper.getSystemEncoding()));

      }
    } catch (Exception e) {
      String message = e.getMessage();
      // Runtime exceptions pass through unchanged; checked ones are wrapped in an IOException that
      // keeps the cause, to fit the signature.
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      }
      throw new IOException(message, e);
    } finally {
      if (resultSet != null) {
        resultSet.closeConnection();
      }
    }

  }

  /**
   * Builds a live metadata query component for the MQL text and inputs; running it is left to the
   * caller.
   */
  protected MetadataQueryComponent createMetadataQuery(String mqlInputString, Map<String, Object> mqlInputParams) {
    MetadataQueryComponent queryComponent = new MetadataQueryComponent();
    queryComponent.setQuery(mqlInputString);
    queryComponent.setInputs(mqlInputParams);
    queryComponent.setLive(true);
    return queryComponent;
  }

  /**
   * Renders a chart as HTML from the chartModel and chartDataModel values at the requested size,
   * 400 by 400 by default, and writes it in the system encoding. Validate rejects a missing model,
   * a missing data model or a zero width or height with IllegalArgumentException before anything
   * is written.
   */
  protected void writeChart(IParameterProvider requestParams, IContentItem contentItem, OutputStream out)
      throws IOException {

    String chartModel = requestParams.getStringParameter("chartModel", null);
    Validate.notEmpty(chartModel);
    String chartDataModel = requestParams.getStringParameter("chartDataModel", null);
    Validate.notEmpty(chartDataModel);
    String paramMap = requestParams.getStringParameter("parameters", "");
    int width = (int) requestParams.getLongParameter("width", 400l);
    Validate.isTrue(width != 0L);
    int height = (int) requestParams.getLongParameter("height", 400l);
    Validate.isTrue(height != 0L);
    String paramName = requestParams.getStringParameter("paramName", null);
    String domainParamName = requestParams.getStringParameter("domainParamName", "noopParam");

    contentItem.setMimeType(MIME_TYPE_HTML);
    try {
      // The parameters string is URL-decoded with the system encoding before parseParameterMap
      // splits it.
      paramMap = URLDecoder.decode(paramMap, LocaleHelper.getSystemEncoding());
    } catch (UnsupportedEncodingException eae) {
      chartModel = URLDecoder.decode(chartModel);
      chartDataModel = URLDecoder.decode(chartDataModel);
      paramMap = URLDecoder.decode(paramMap);
    }
    Map<String, Object> parameters = parseParameterMap(paramMap);

    // The url stays null without paramName. E.g. paramName "region" with the default domain name
    // gives javascript:parent.pho.fireChartEvents({'region': '{series}', 'noopParam':
    // '{domain}'}), with both names encoded.
    String url = null;
    if (paramName != null) {
      // the names are JavaScript strings inside a javascript: URL, which the browser percent-decodes first
      url = "javascript:parent.pho.fireChartEvents({'" + Encode.forUriComponent(Encode.forJavaScript(paramName)) + "': '{series}', '"
          + Encode.forUriComponent(Encode.forJavaScript(domainParamName)) + "': '{domain}'})"; //$NON-NLS-1$
    }

    String objectId = userSession.getActionName();
    String jobId = "dashboard renderer";
    String messageName = "";

    // These three entries are put after parsing, so they replace any request parameters of the
    // same names.
    parameters.put("obj_id", objectId);
    parameters.put("job_id", jobId);
    parameters.put("message_name", messageName);

    String output = ChartBeansGeneratorUtil.createChartAsHtml(userSession, parameters, chartDataModel, chartModel,
        width, height, url);

    // The writer is flushed but not closed, leaving the response stream open for the platform.
    OutputStreamWriter osw = new OutputStreamWriter(out, LocaleHelper.getSystemEncoding());
    osw.write(output);
    osw.flush();
  }

  /**
   * Parses a string of name::&gt;value pairs separated by &lt;||&gt;. Repeated names get an array of values.
   * 
   * @param paramMap
   * @return
   */
  protected Map<String, Object> parseParameterMap(String paramMap) {

    Map<String, Object> parameters = new HashMap<String, Object>();

    if (StringUtils.isNotEmpty(paramMap)) {
      // E.g. "a::>1<||>a::>2<||>b::>" splits into three pairs; a ends as the String array
      // {"1","2"} and b as an empty String array.
      String[] params = paramMap.split("\\<\\|\\|\\>"); //$NON-NLS-1$

      for (int i = 0; i < params.length; i++) {
        String[] namedParam = params[i].split("\\:\\:\\>"); //$NON-NLS-1$
        // Exactly one separator is required; "x::>1::>2" or a bare "x" only logs an error and is
        // skipped.
        if (namedParam.length == 2) {
          // don't overwrite existing parameters
          if (parameters.containsKey(namedParam[0])) {
            Object[] values = null;
            Object value = parameters.get(namedParam[0]);
            List<String> newValues = null;
            // A third value finds the String array of the previous merge and is appended to a copy
            // of it, so the values stay in request order.
            if (value instanceof String[]) {
              newValues = new ArrayList<String>(Arrays.asList((String[]) value));
            } else {
              newValues = new ArrayList<String>();
              newValues.add((String) value);
            }
            newValues.add(namedParam[1]);
            values = newValues.toArray(new String[newValues.size()]);
            parameters.put(namedParam[0], values);
          } else {
            parameters.put(namedParam[0], namedParam[1]);
          }
        } else {
          // String.split drops trailing empty strings, so "b::>" yields one part; the endsWith
          // test tells this empty value apart from a missing separator.
          if (namedParam.length == 1 && params[i].endsWith("::>")) { //$NON-NLS-1$
            parameters.put(namedParam[0], new String[0]);
          } else {
            error(Messages.getRawMessage("DashboardRenderer.ERROR_0027_INVALID_MAP_STRING_FORMAT")); //$NON-NLS-1$
          }
        }
      }
    }

    return parameters;
  }

  /**
   * Writes the template of a dashboard: its HTML if justTemplate is set, else the JavaScript window definition of
   * its components.
   * 
   * @param dash
   * @param justTemplate
   * @param out
   * @param resourceName
   * @throws Exception
   */
  protected void writeDashboard(Dashboard dash, boolean justTemplate, OutputStream out, String resourceName)
      throws Exception {

    TemplateRef dashTemplateRef = dash.getTemplate();
    ThemeRef themeRef = dash.getTheme();

    DashboardContentWriter renderer = new DashboardContentWriter();
    ContentHolder template = renderer.loadTemplate(dashTemplateRef, themeRef);

    // A template that fails to load or is not a themed XUL container is reported in the response
    // through writeError, and the method returns normally.
    if (template == null) {
      String msg = Messages.getFormattedMessage("DashboardRenderer.ERROR_0006_TEMPLATE_LOAD", dashTemplateRef.getName()); //$NON-NLS-1$
      writeError(msg, out, resourceName);
      return;
    }
    if (!(template instanceof ThemeContainer)) {
      String msg = Messages.getFormattedMessage("DashboardRenderer.ERROR_0022_NOT_XUL_TEMPLATE", dashTemplateRef.getName()); //$NON-NLS-1$
      writeError(msg, out, resourceName);
      return;
    }
    try {
      // The dashboard's overlay is applied to the template document before its elements are read.
      processOverlay(dash, (ThemeContainer) template);

      ThemeElement tl = ((ThemeContainer) template).getThemeElement();
      StringBuilder html = new StringBuilder();
      StringBuilder js = new StringBuilder();

      List<XulComponent> children = tl.getChildNodes();

      JsonObject windowJs = new JsonArray("window");

      // Only direct children that are ThemeElements are rendered; each gets the root's theme
      // loader, so it resolves the same theme.
      for (XulComponent component : children) {
        if (component instanceof ThemeElement) {
          ((ThemeElement) component).setThemeLoader(tl.getThemeLoader());

          if (justTemplate) {
            ((ThemeElement) component).getHtml(html);
          } else {
            ((ThemeElement) component).getHtml(html);
            ThemeXulHelper.addToJson((ThemeElement) component, windowJs);
          }
        }
      }
      // Template mode writes the collected HTML; script mode writes only the window JSON.
      if (justTemplate) {
        out.write(html.toString().getBytes(LocaleHelper.getSystemEncoding()));
      } else {
        js.append(windowJs.toJson());
        html.insert(0, "<html xmlns:pho=\"http:/www.pentaho.com\">");
        html.append("</html>");
        out.write(js.toString().getBytes(LocaleHelper.getSystemEncoding()));
      }
    } catch (Exception e) {
      // Failures are logged and rethrown as PentahoChainedException with the localized message.
      error(Messages.getRawMessage("DashboardRenderer.ERROR_0020_COULD_NOT_PARSE_XUL"), e); //$NON-NLS-1$
      throw new PentahoChainedException(Messages.getMessage("DashboardRenderer.ERROR_0020_COULD_NOT_PARSE_XUL"), e); //$NON-NLS-1$
    }
  }

  /**
   * Renders the posted dashboard's template, with its overlay applied, as an HTML tree of its XUL
   * elements. The tree is sized from width and height, 200 by default, and styled with the theme
   * named by the theme parameter. Nothing is written when the template is not a themed XUL
   * container.
   */
  protected void writeXulTree(String docXml, IParameterProvider requestParams, OutputStream out) throws Exception {

    XulLoader loader = new ThemeXulLoader();
    String themeName = requestParams.getStringParameter("theme", "default"); //$NON-NLS-1$ //$NON-NLS-2$
    ThemeLoader themeLoader = new ThemeLoader(themeName);

    Dashboard dashboard = parseDashboardXml(docXml);
    DashboardContentWriter renderer = new DashboardContentWriter();
    ContentHolder template = renderer.loadTemplate(dashboard.getTemplate(), dashboard.getTheme());

    if (template instanceof ThemeContainer) {

      processOverlay(dashboard, (ThemeContainer) template);

      ThemeElement tl = ((ThemeContainer) template).getThemeElement();

      // The cast relies on the theme XUL loader building tree elements as ThemeTree, which can
      // render itself as HTML.
      ThemeTree tree = (ThemeTree) loader.createElement("tree"); //$NON-NLS-1$

      tree.setId("xultree"); //$NON-NLS-1$
      tree.setWidth((int) requestParams.getLongParameter("width", 200l)); //$NON-NLS-1$
      tree.setHeight((int) requestParams.getLongParameter("height", 200l)); //$NON-NLS-1$
      tree.setThemeLoader(themeLoader);

      XulTreeBuilder.populateTree((XulContainer) tl, tree);

      StringBuilder html = new StringBuilder();
      tree.getHtml(html);

      out.write(html.toString().getBytes(LocaleHelper.getSystemEncoding()));
    }
  }

  /**
   * Renders the xul request value to HTML and replaces the first <!-- {plugin scripts} --> marker
   * with the script block of writePluginScripts; without the marker, the rendered text is written
   * unchanged.
   */
  protected void writeXulConverted(IParameterProvider requestParams, OutputStream out) throws Exception {
    ThemeRenderer xulRenderer = new ThemeRenderer();
    String xul = xulRenderer.render(requestParams.getStringParameter("xul", null), DASHBOARDS_FOLDER);
    String PS = "<!-- {plugin scripts} -->";
    int ndx = xul.indexOf(PS);
    if( ndx != -1 ) {
      // The text before the marker, the scripts and the text after it are written in that order,
      // e.g. "A<!-- {plugin scripts} -->B" writes A, the script block, then B.
      out.write(xul.substring(0,ndx).getBytes(LocaleHelper.getSystemEncoding()));
      writePluginScripts(out);
      out.write(xul.substring(ndx + PS.length()).getBytes(LocaleHelper.getSystemEncoding()));
    } else {
      out.write(xul.getBytes(LocaleHelper.getSystemEncoding()));
    }
  }
  /*
   * ############################# #### Utility methods ###########################
   */

  static void writeError(String msg, OutputStream out, String resourceName) {

    // The raw message is logged, then wrapped with the resource name in the localized dashboard
    // error text, HTML-encoded and written; a write failure is only logged.
    LOGGER.error(msg);
    try {
      msg = Messages.getFormattedMessage("DashboardRenderer.ERROR_0007_DASHBOARD_ERROR", resourceName, msg); //$NON-NLS-1$

      out.write(Encode.forHtml(msg).getBytes(LocaleHelper.getSystemEncoding()));
    } catch (Exception e) {
      LOGGER.error(Messages.getFormattedMessage("DashboardRenderer.ERROR_0015_COULD_NOT_WRITE_ERROR", resourceName), e); //$NON-NLS-1$
    }
  }

  /**
   * Applies the dashboard's XUL overlay source to the template's document and container; a
   * dashboard without an overlay leaves the template as loaded.
   */
  private void processOverlay(Dashboard dashboard, ThemeContainer tc) throws XulException {

    XulOverlay overlay = dashboard.getOverlay();

    if (overlay == null) {
      return;
    }
    XulLoader loader = new ThemeXulLoader();

    Document doc = tc.getThemeElement().getDocument();
    XulDomContainer container = tc.getContainer();

    loader.processOverlay(overlay.getSource(), doc, container);
  }

  /**
   * Writes a script block that defines templatesJson and themesJson from the registries and
   * templateFragment and themeFragment as string literals, followed by a GWT locale meta tag. Any
   * failure is logged and rethrown as PentahoChainedException.
   */
  private void writePluginScripts(OutputStream out) {

    try {
      JsonObject templateList = TemplateRegistry.getTemplatesList();
      JsonObject themesList = ThemeRegistry.getThemesList();

      IPluginResourceLoader loader = settings.getResourceLoader();

      String templateFrag = loader.getResourceAsString(DashboardRenderer.class, "resources/wizard/template-box-fragment.html"); //$NON-NLS-1$
      String themeFrag = loader.getResourceAsString(DashboardRenderer.class, "resources/wizard/theme-box-fragment.html"); //$NON-NLS-1$

      StringBuilder sb = new StringBuilder();

      sb.append("<script type=\"text/javascript\">").append("\n");
      sb.append("var templatesJson = ").append(templateList.toJson()).append(";").append("\n").append("\n"); //$NON-NLS-1$
      sb.append("var themesJson = ").append(themesList.toJson()).append(";").append("\n").append("\n"); //$NON-NLS-1$
      // JsonUtils.escape lets the HTML fragments sit inside double-quoted JavaScript strings.
      sb.append("var templateFragment = \"").append(JsonUtils.escape(templateFrag)).append("\";").append("\n")
          .append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
      sb.append("var themeFragment = \"").append(JsonUtils.escape(themeFrag)).append("\";").append("\n")
          .append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
      sb.append("</script>");
      // The locale is lowercased, e.g. en_US becomes locale=en_us.
      sb.append("<meta name='gwt:property' content='locale=" + LocaleHelper.getLocale().toString().toLowerCase()
          + "'/>\n");

      out.write(sb.toString().getBytes(LocaleHelper.getSystemEncoding()));
    } catch (Exception e) {
      error(Messages.getRawMessage("DashboardRenderer.ERROR_0011_WRITING_TO_DASHBOARD_OUTPUT"), e); //$NON-NLS-1$
      throw new PentahoChainedException(Messages.getMessage("DashboardRenderer.ERROR_0011_WRITING_TO_DASHBOARD_OUTPUT"), //$NON-NLS-1$
          e);
    }
  }

  /**
   * Builds an unsaved dashboard from the bundled new-dashboard template, titled with the localized
   * new-dashboard text and authored by the session user, and uses the default template and theme
   * from dashboards/settings.xml.
   */
  private Dashboard createNewDashboard() throws Exception {
    PentahoDscContent dsc = com.pentaho.commons.dsc.j.a(new DParam(DashboardRenderer.class));

    Dashboard dash = DashboardDocumentLoader.loadDashboard(XmlDocumentParser.parse(settings.getResourceLoader()
        .getResourceAsStream(DashboardRenderer.class, "resources/wizard/new-dashboard-template.xdash")), false); //$NON-NLS-1$
    dash.getInfo().setTitle(Messages.getMessage("newDashboard")); //$NON-NLS-1$
    dash.getInfo().setAuthor(userSession.getName());

    // Either name is null when its setting is absent; the theme name also serves as the theme
    // path.
    String templateName = PentahoSystem.getSystemSetting("dashboards/settings.xml", "settings/default-template", //$NON-NLS-1$ //$NON-NLS-2$
        null);
    String themeName = PentahoSystem.getSystemSetting("dashboards/settings.xml", "settings/default-theme", //$NON-NLS-1$ //$NON-NLS-2$
        null);

    TemplateRef templateRef = new TemplateRef();
    templateRef.setName(templateName);
    dash.setTemplate(templateRef);

    ThemeRef themeRef = new ThemeRef();
    themeRef.setName(themeName);
    themeRef.setPath(themeName);
    dash.setTheme(themeRef);

    // overlay with the default panels and labels of a new dashboard
    StringBuilder overlay = new StringBuilder();
    if (dsc.getConsumerAmount() > 0) {
      overlay.append("<overlay xmlns:pho=\"http://www.pentaho.com\" pho:fixie=\"withme\">\n");
    } else {
      overlay.append("<render_overlay  xmlns:ptho=\"http://www.pentaho.com\">\n");
    }
    // Ten panels and ten labels are declared, e.g. Panel_3 titled with the untitled text for 3 and
    // Label_3 holding the default label text.
    for (int i = 1; i <= 10; i++) {
      overlay.append("<box").append(" id=\"").append("Panel_" + i).append("\" pho:title=\"")
          .append(Messages.getFormattedMessage("DashboardRenderer.UNTITLED_STR", "" + i)).append("\"/>\n"); //$NON-NLS-1$
    }
    for (int i = 1; i <= 10; i++) {
      overlay.append("<box").append(" id=\"").append("Label_" + i).append("\" pho:value=\"")
          .append(Messages.getMessage("DashboardRenderer.DEFAULT_LABEL_TEXT")).append("\"/>\n"); //$NON-NLS-1$
    }
    if (dsc.getHolder() != null) {
      overlay.append("</overlay>\n");
    } else {
      overlay.append("</render_overlay>\n");
    }
    // The overlay is stored as source text, the form that processOverlay later hands to the XUL
    // loader.
    dash.setOverlay(new DefaultXulOverlay("", null, overlay.toString(), null));
    return dash;
  }

  /**
   * Parses posted dashboard XML into a Dashboard. Parse failures are logged and rethrown
   * unchanged, and a null parser result becomes a PentahoChainedException that names the caller as
   * the source.
   */
  private Dashboard parseDashboardXml(String docXml) throws Exception {
    com.pentaho.commons.dsc.j.a(new DParam(DashboardRenderer.class));
    
    org.dom4j.Document doc = null;
    try {
      doc = XmlDocumentParser.parse(docXml);
    } catch (Exception e) {
      error(Messages.getRawMessage("DashboardRenderer.ERROR_0018_COULD_NOT_CREATE_FROM_XML"), e); //$NON-NLS-1$+
      throw e;
    }

    if (doc == null) {
      error(Messages.getRawFormattedMessage("DashboardRenderer.ERROR_0014_PARSING_DASHBOARD", 
          Messages.getMessage("DashboardRenderer.ERROR_0019_RECEIVED_FROM_CALLER"))); //$NON-NLS-1$
      throw new PentahoChainedException(Messages.getFormattedMessage(
          "DashboardRenderer.ERROR_0014_PARSING_DASHBOARD", Messages.getMessage("DashboardRenderer.ERROR_0019_RECEIVED_FROM_CALLER"))); //$NON-NLS-1$
    }

    Dashboard dash = DashboardDocumentLoader.loadDashboard(doc, false);
    return dash;
  }

  /**
   * Reads and parses a dashboard file from the unified repository, adding a leading slash when
   * missing, e.g. "public/sales.xdash" becomes "/public/sales.xdash". Load errors are logged and
   * rethrown, and a null parse result becomes InvalidParameterException.
   */
  private org.dom4j.Document loadDashboardFromRepository(String dashPathParam) throws Exception {

    com.pentaho.commons.dsc.j.a(new DParam(DashboardRenderer.class));
    
    String dashboardPath = dashPathParam;
    if (!dashboardPath.startsWith("/")) { //$NON-NLS-1$
      dashboardPath = "/" + dashboardPath; //$NON-NLS-1$
    }

    org.dom4j.Document doc = null;
    try {
      doc = XmlDocumentParser.parse(new RepositoryFileInputStream(dashboardPath));
    } catch (Exception e) {
      error(Messages.getRawFormattedMessage("DashboardRenderer.ERROR_0013_LOADING_DASHBOARD", dashboardPath), e); //$NON-NLS-1$+
      throw e;
    }
    
    if (doc == null) {
      error(Messages.getRawFormattedMessage("DashboardRenderer.ERROR_0014_PARSING_DASHBOARD", dashboardPath)); //$NON-NLS-1$
      throw new InvalidParameterException(Messages.getFormattedMessage(
          "DashboardRenderer.ERROR_0014_PARSING_DASHBOARD", dashboardPath)); //$NON-NLS-1$
    }

    return doc;
  }

  /**
   * Writes the dashboard XML to the repository. An existing file is updated; otherwise an
   * unversioned file is created under the folder at fullPath, with the name as its description and
   * the name without .xdash as its title.
   */
  private void saveDashboard(org.dom4j.Document editDocument, String name, String fullPath) throws Exception {
    com.pentaho.commons.dsc.j.a(new DParam(DashboardRenderer.class));
    IUnifiedRepository repository = PentahoSystem.get(IUnifiedRepository.class, userSession);

    String editedTitle = name;
    String xdashXml = editDocument.asXML();

    // E.g. name "Sales" is saved as Sales.xdash with title Sales, and "Sales.xdash" keeps its name
    // and gets title Sales.
    if(!name.endsWith(".xdash")){
      name = name + ".xdash";
    }else{
      editedTitle = editedTitle.substring(0, editedTitle.lastIndexOf(".xdash"));
    }

    String myFullPath = fullPath;

    // A fullPath that already ends in .xdash is used as the file path; otherwise it is a folder,
    // e.g. "/public/reports" gives "/public/reports/Sales.xdash".
    if (!fullPath.endsWith(".xdash")) {
      myFullPath = fullPath + '/' + name;

    }
    try {
      RepositoryFile file = repository.getFile(myFullPath);

      if (file != null) { // file exists
        file = repository
            .updateFile(
                file,
                new SimpleRepositoryFileData(new ByteArrayInputStream(
                    xdashXml.getBytes(LocaleHelper.getSystemEncoding())), LocaleHelper.getSystemEncoding(),
                    "application/xml"), "Updating existing file"); //$NON-NLS-1$
        // A null result from the repository is turned into a RuntimeException naming the path.
        if (file == null) {
          throw new RuntimeException("Unable to save" + myFullPath + " to repository."); //$NON-NLS-1$//$NON-NLS-2$
        }
      } else { // If the file doesn't exist, create it
        // The parent id is looked up from fullPath, so the new file goes into that folder.
        file = repository.createFile(getFileId(fullPath, repository), new RepositoryFile.Builder(name)
            .versioned(false).title("default", editedTitle)
            .description("default", name).build(),
            new SimpleRepositoryFileData(new ByteArrayInputStream(xdashXml.getBytes(LocaleHelper
            .getSystemEncoding())), LocaleHelper.getSystemEncoding(), "application/xml"), "Initial Checkin"); //$NON-NLS-1$ //$NON-NLS-2$
        if (file == null) {
          throw new RuntimeException("Unable to save" + myFullPath + " to repository."); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }

    } catch (UnifiedRepositoryException e) {
      // Repository exceptions are rethrown as RuntimeException, carrying only their message.
      throw new RuntimeException("Unable to save to repository. Cause: " + e.getLocalizedMessage());
    }

  }

  /**
   * Returns the repository id of the file at filePath; saveDashboard uses it as the parent folder
   * of a new dashboard.
   */
  private Serializable getFileId(String filePath, IUnifiedRepository repository) {
    RepositoryFile file = repository.getFile(filePath);
    return file.getId();
  }

  /**
   * Turns each widget element of the posted dashboard, whose text is URL-encoded JSON, into XML
   * under a new widgets element, and checks the user's permissions for the widget kinds found. Any
   * failure is logged with the localized save error and rethrown, so saveDashboard never runs.
   */
  private org.dom4j.Document prepareDashboardForSave(String documentXml) throws Exception {

    boolean checkJdbc = false;
    boolean checkUrl = false;

    try {
      org.dom4j.Document doc = XmlDocumentParser.parse(documentXml);
      String xpath = "dashboard"; //$NON-NLS-1$
      Element root = doc.getRootElement();
      // The widgets element is appended to the root before the loop, so converted widgets end up
      // at the end of the document while the original widget elements are removed.
      Element widgets = root.addElement("widgets"); //$NON-NLS-1$
      String widgetXpath = xpath + '/' + "widget"; //$NON-NLS-1$
      // The path is relative to the document, so only widget children of a dashboard root are
      // found.
      List elements = doc.selectNodes(widgetXpath);
      if (elements != null) {
        for (Element element : (List<Element>) elements) {
          String xml = element.getTextTrim();

          String decoded = null;
          try {
            decoded = URLDecoder.decode(xml, LocaleHelper.getSystemEncoding());
          } catch (UnsupportedEncodingException eae) {
            decoded = URLDecoder.decode(xml);
          }
          // One leading bracket and one trailing bracket are stripped, e.g. [{"type":"select"}]
          // becomes {"type":"select"}.
          if (decoded.startsWith("[")) {
            decoded = decoded.substring(1);
          }
          if (decoded.endsWith("]")) {
            decoded = decoded.substring(0, decoded.length() - 1);
          }
          // XML.toString turns JSON keys into element names, where @ and $ are not allowed, so
          // they are replaced, e.g. a key $value becomes __dollar_value; writeQueryList reverses
          // this for saved queries.
          decoded = decoded.replaceAll("@", "__at_").replaceAll("\\$", "__dollar_");
          element.detach();
          final JSONObject json;
          try {
            json = new JSONObject(decoded);
          } catch (Exception e) {
            error("Error parsing JSON: " + e.getMessage() + "\nJSON: " + decoded, e);
            throw e;
          }
          // adding a "widget" named root node so XML.toString() doesn't produce invalid names
          // or invalid XML
          String xmlString = XML.toString(json, "widget");
          // The same replacement is applied to the generated XML text before it is parsed.
          xmlString = xmlString.replaceAll("\\$", "__dollar_").replaceAll("@", "__at_");

          org.dom4j.Document widgetDoc = XmlDocumentParser.parse(xmlString);

          Element newEle = widgetDoc.getRootElement();
          JSONObject widget = DashboardDomHelper.widgetToJson(newEle);
          // A select widget with a parameter entry named query, in any case, means the dashboard
          // needs SQL permission; malformed parameter data is ignored.
          if (widget != null && widget.get("type").equals("select")) {
            try {
              JSONArray parameters = (JSONArray) widget.get("parameters");
              if (parameters != null) {
                for (int i = 0; i < parameters.length(); i++) {
                  if (parameters.get(i) != null && parameters.get(i) instanceof JSONArray
                      && ((JSONArray) parameters.get(i)).getString(0).equalsIgnoreCase("query")) {
                    checkJdbc = true;
                  }
                }
              }
            } catch (JSONException e) {
              // not problems
            }
          }
          // A URL component widget requires the URL widget permission.
          if (widget != null && widget.get("type").equals("PentahoUrlComponent")) {
            checkUrl = true;
          }
          // The root is detached from its temporary document so it can be added to the dashboard
          // document.
          newEle.detach();
          widgets.add(newEle);
        }
      }
      // Permissions are checked after every widget is converted, so one forbidden widget rejects
      // the whole save.
      if (checkJdbc && !permissions.canExecuteSql()) {
        throw new Exception(Messages.getRawMessage("DashboardRenderer.ERROR_0026_SAVING_DASHBOARD_SQL_PERMS")); //$NON-NLS-1$
      }
      if (checkUrl && !permissions.canCreateUrlWidget()) {
        throw new Exception(Messages.getRawMessage("DashboardRenderer.ERROR_0029_SAVING_DASHBOARD_URL_WIDGET_PERMS")); //$NON-NLS-1$
      }

      return doc;
    } catch (Exception e) {

      error(Messages.getRawFormattedMessage("DashboardRenderer.ERROR_0028_ERROR_SAVING_DASHBOARD", e.getMessage()), e); //$NON-NLS-1$

      throw e;
    }
  }

  /**
   * Writes the parameter description of the action sequence named by xactionref as JSON text:
   * output definitions that are not output parameters go under contentLinkParameters, and request
   * inputs go under their request parameter names. A sequence that cannot be loaded writes
   * nothing.
   */
  private void writeXactionParams(String docXml, OutputStream out) throws Exception {

    ActionSequenceJCRHelper helper = new ActionSequenceJCRHelper();

    IActionSequence actionSequence = null;
    try {
      actionSequence = helper.getActionSequence(docXml, loggingLevel, 0);
    } catch (Exception e) {
      // do nothing
    }

    if (actionSequence == null) {
      return;
    }

    JsonObject xaction = new JsonObject("xaction");

    JsonArray contentLinkParams = new JsonArray("contentLinkParameters");
    boolean hasContentLinkParams = false;
    Map outputDefinitions = actionSequence.getOutputDefinitions();
    for (Object key : outputDefinitions.keySet()) {
      IActionParameter param = (IActionParameter) outputDefinitions.get(key);
      if (!param.isOutputParameter()) {

        hasContentLinkParams = true;
        contentLinkParams.addItem(toXactionParameter(param));

      }
    }
    // contentLinkParameters is added only when at least one such definition exists; the parameters
    // property is always present, possibly empty.
    if (hasContentLinkParams) {
      xaction.addProperty(contentLinkParams);
    }

    Map m = actionSequence.getInputDefinitionsForParameterProvider("request"); //$NON-NLS-1$
    Set s = m.keySet();
    JsonArray parameters = new JsonArray("parameters");
    xaction.addProperty(parameters);
    for (Object key : s) {

      IActionParameter param = (IActionParameter) m.get(key);

      List variables = param.getVariables();

      String requestParamName = null;
      // When several request sources exist, the last one wins; inputs without a request source are
      // left out.
      if (variables != null && variables.size() > 0) {
        for (Object o : variables) {
          ActionParameterSource source = (ActionParameterSource) o;
          if ("request".equals(source.getSourceName())) { //$NON-NLS-1$
            requestParamName = source.getValue();
          }
        }
      }
      if (requestParamName == null) {
        continue;
      }

      JsonObject parameter = new JsonObject("parameter");
      parameters.addItem(parameter);

      // The name written is the request parameter name, which can differ from the input's own
      // name.
      parameter.setProperty("name", requestParamName);
      parameter.setProperty("type", param.getType());
      parameter.setProperty("hasdefault", Boolean.valueOf(param.hasDefaultValue()));
      parameter.setProperty("value", param.getValue());
    }

    StringBuilder sb = new StringBuilder();

    xaction.appendTo(sb, 0);

    out.write(sb.toString().getBytes(LocaleHelper.getSystemEncoding()));
  }

  /**
   * Describes a parameter under its own name, with its type, default flag and value.
   */
  private static JsonObject toXactionParameter(IActionParameter param) {
    JsonObject parameter = new JsonObject("parameter");
    parameter.setProperty("name", param.getName());
    parameter.setProperty("type", param.getType());
    parameter.setProperty("hasdefault", Boolean.valueOf(param.hasDefaultValue()));
    parameter.setProperty("value", param.getValue());
    return parameter;
  }

  /**
   * Selects the connection and data access type in writeQueryList and writeDataAccessResults.
   */
  private enum QueryLanguage {
    SQL, MQL
  };

  /**
   * Executes a SQL or MQL query and writes its results. Users without SQL permission get the query and datasource
   * of the named component of the saved dashboard.
   */
  private void writeQueryList(OutputStream out, IContentItem contentItem, QueryLanguage lang,
      IParameterProvider requestParams) throws Exception {

    String datasource = null;
    String query = null;

    String dash = requestParams.getStringParameter("xdash", null); //$NON-NLS-1$
    String component = requestParams.getStringParameter("component", null); //$NON-NLS-1$
    // The query is read from query for SQL and from mql for MQL; only SQL is subject to the
    // permission check below.
    String queryStr = (lang == QueryLanguage.SQL) ? "query" : "mql"; //$NON-NLS-1$ //$NON-NLS-2$
    String dataSourceParam = requestParams.getStringParameter("datasource", null); //$NON-NLS-1$
    String queryParam = requestParams.getStringParameter(queryStr, null);

    if (permissions.canExecuteSql() == false && queryStr.equals("query")) {
      // An unsaved dashboard has no stored query to fall back on, so the permission message is
      // written instead.
      if (("NEW_DASHBOARD".equals(dash)) || (dash == null) || dash.isEmpty()) {
        out.write(Messages.getRawMessage("DashboardRenderer.ERROR_0023_SQL_LIST_PERMISSION") //$NON-NLS-1$//$NON-NLS-2$
            .getBytes(LocaleHelper.getSystemEncoding()));
        return;
      } else if (dash != null && !dash.isEmpty()) {
        org.dom4j.Document doc = loadDashboardFromRepository(dash);
        // The widget is matched by a name child equal to the component parameter.
        Element comp = (Element) doc.selectSingleNode("//widget[name = \"" + component + "\"]");
        if (comp != null) {
          JSONObject jsonComp = DashboardDomHelper.widgetToJson(comp);
          JSONArray params = (JSONArray) jsonComp.get("parameters");
          if (params != null) {

            for (int p = 0; p < params.length(); p++) {
              JSONArray parameter = (JSONArray) params.get(p);
              if (parameter.getString(0).equals("datasource")) {
                // Parameter entries are arrays whose first item is the name and whose third item
                // is the value.
                datasource = parameter.getString(2);
              }
              if (parameter.getString(0).equals("query")) {
                query = parameter.getString(2);
              }
            }
          }
        }
        // Both a query and a datasource must be found; otherwise the failure text naming the
        // dashboard and component is written.
        if (query == null || datasource == null) {
          // didn't find the component, so we will just report an error
          String outStr = Messages.getRawFormattedMessage(
              "DashboardRenderer.ERROR_0000_FAILED_TO_LOCATE_COMPONENT", dash, component); //$NON-NLS-1$
          out.write(outStr.getBytes(LocaleHelper.getSystemEncoding()));
          return;
        }
        // The stored values replace whatever datasource and query the request carried.
        dataSourceParam = datasource;
        // Undoes the name escaping of prepareDashboardForSave; the escaped dollar keeps the
        // replacement a literal $.
        queryParam = query.replaceAll("__at_", "@").replaceAll("__dollar_", "\\$");
      }
    }

    // Fixed id that links the connection to the data access inside the in-memory CDA settings.
    String connectionId = "DD_Connection"; //$NON-NLS-1$

    // lblidx and validx are column indexes for label and value, both 0 when absent.
    long lbl = requestParams.getLongParameter("lblidx", 0l); //$NON-NLS-1$
    long val = requestParams.getLongParameter("validx", 0l); //$NON-NLS-1$
    boolean headersOnly = Boolean.parseBoolean(requestParams.getStringParameter("headersOnly", "false")); //$NON-NLS-1$

    List<Parameter> parameters = extractQueryParameters(requestParams);

    Connection connection = null;

    switch (lang) {
      case SQL:
        // assemble an instance of a JndiConnection for this query to use
        connection = new JndiConnection(connectionId, dataSourceParam);
        break;
      case MQL:
        // MQL uses a metadata connection to the model and domain given in the request.
        String domainId = requestParams.getStringParameter("domainId", null); //$NON-NLS-1$
        String modelId = requestParams.getStringParameter("modelId", null); //$NON-NLS-1$
        connection = new MetadataConnection(connectionId, modelId, domainId);
        break;
    }
    writeDataAccessResults(connection, lang, queryParam, lbl, val, parameters, headersOnly, out, contentItem);
  }

  /**
   * Executes a SQL query on the JNDI datasource given by the request and writes the results as XML. Users without
   * SQL permission get the permission error instead.
   * 
   * @param out
   * @param contentItem
   * @param requestParams
   */
  private void writeQueryDataGrid(OutputStream out, IContentItem contentItem, IParameterProvider requestParams)
      throws IOException {

    // Unlike the list command, users without SQL permission get no fallback to a saved dashboard
    // query here.
    if (!permissions.canExecuteSql()) {
      out.write(Messages.getRawMessage("DashboardRenderer.ERROR_0023_SQL_LIST_PERMISSION") //$NON-NLS-1$
          .getBytes(LocaleHelper.getSystemEncoding()));
      return;
    }

    String connectionId = "DD_Connection"; //$NON-NLS-1$

    String datasource = requestParams.getStringParameter("datasource", null); //$NON-NLS-1$
    String query = requestParams.getStringParameter("query", null); //$NON-NLS-1$

    List<Parameter> parameters = extractQueryParameters(requestParams);

    // assemble an instance of a JndiConnection for this query to use
    JndiConnection connection = new JndiConnection(connectionId, datasource);
    writeQueryResultsXml(connection, query, out, contentItem, parameters);
  }

  /**
   * Executes a SQL query on the provided connection through the CdaEngine and writes all of its results as XML, or
   * &lt;error/&gt; when the query fails.
   * 
   * @param connection
   * @param query
   * @param out
   * @param contentItem
   * @param parameters
   */
  private void writeQueryResultsXml(Connection connection, String query, OutputStream out, IContentItem contentItem,
      List<Parameter> parameters) throws IOException {

    String outputType = "text/xml"; //$NON-NLS-1$
    String doName = "DDList"; //$NON-NLS-1$
    String daName = "DataAccess1"; //$NON-NLS-1$
    // The resource key built from this path with the resource manager's default factories names
    // the CDA settings assembled below.
    String pathId = "pentaho2://" + doName; //$NON-NLS-1$
    String resultName = "results"; //$NON-NLS-1$

    // set the mime type of the content item
    contentItem.setMimeType(outputType);

    //
    // execute the query on the specified data source
    //

    // create a resource key using the cda pentaho2 file factory
    ResourceManager rm = new ResourceManager();
    rm.registerDefaults();
    HashMap<String, Object> context = new HashMap<String, Object>();
    try {
      ResourceKey key = rm.createKey(pathId, context);

      CdaSettings cdaSettings = new CdaSettings(doName, key, false);

      // The CDA engine is initialized on first use, with the plugin environment set up before the
      // engine.
      if (!CdaEngine.isInitialized()) {
        PluginEnvironment.init(CdaPluginEnvironment.getInstance());
        CdaEngine.init(new PentahoCdaEnvironment());
      }

      // No outputs are set, so the data access returns every column.
      SqlDataAccess da = new SqlDataAccess(daName, daName, connection.getId(), query);
      da.setParameters(parameters);
      cdaSettings.addConnection(connection);
      cdaSettings.addDataAccess(da);

      CdaEngine cdaEngine = CdaEngine.getInstance();

      // build up our QueryOptions
      QueryOptions queryOptions = new QueryOptions();
      queryOptions.setDataAccessId(da.getId());
      queryOptions.setOutputType(ExporterEngine.OutputType.XML);
      for (Parameter parameter : parameters) {
        // Parameters are set both on the data access and, as string values, on the query options.
        queryOptions.setParameter(parameter.getName(), parameter.getStringValue());
      }
      ByteArrayOutputStream exportBuffer = new ByteArrayOutputStream();
      cdaEngine.doExportQuery(cdaSettings, queryOptions).writeOut(exportBuffer);

      // The exported XML is parsed again so that its root can be renamed to results.
      org.dom4j.Document results = XmlDocumentParser.parse(exportBuffer.toString());

      org.dom4j.Document editedResults = XmlDocumentParser.renameRoot(results, resultName);

      XmlDocumentParser.write(editedResults, out, LocaleHelper.getSystemEncoding(), true);
    } catch (Exception e) {
      error(e.getMessage(), e);
      // Any failure is logged and answered with <error/>.
      out.write("<error/>".getBytes(LocaleHelper.getSystemEncoding()));
    }

  }

  /**
   * Executes the query on the provided connection through the CdaEngine and writes the results as XML. Unless
   * headersOnly is set, the value and label columns are the outputs; else the result set is left out.
   * 
   * @param connection
   * @param lang
   * @param query
   * @param lbl
   * @param val
   * @param parameters
   * @param headersOnly
   * @param out
   * @param contentItem
   */
  private void writeDataAccessResults(Connection connection, QueryLanguage lang, String query, long lbl, long val,
      List<Parameter> parameters, boolean headersOnly, OutputStream out, IContentItem contentItem) {

    final String logicalName = "ResultSet"; // internal document name
    final String outputType = "text/xml"; //$NON-NLS-1$
    final String doName = "DDList"; //$NON-NLS-1$
    final String daName = "DataAccess1"; //$NON-NLS-1$
    final String pathId = "pentaho2://" + doName;//$NON-NLS-1$
    final String resultName = "results"; //$NON-NLS-1$

    // set the mime type of the content item
    contentItem.setMimeType(outputType);

    // create a resource key using the cda pentaho2 file factory
    ResourceManager rm = new ResourceManager();
    rm.registerDefaults();
    HashMap<String, Object> context = new HashMap<String, Object>();
    try {
      ResourceKey key = rm.createKey(pathId, context);// select the resource

      CdaSettings cdaSettings = new CdaSettings(doName, key, /* suppressOutput */false);

      if (!CdaEngine.isInitialized()) {
        PluginEnvironment.init(CdaPluginEnvironment.getInstance());
        CdaEngine.init(new PentahoCdaEnvironment());
      }
      SimpleDataAccess da = null;

      switch (lang) {
        case MQL:
          da = new MqlDataAccess(daName, daName, connection.getId(), query);
          break;
        case SQL:
          da = new SqlDataAccess(daName, daName, connection.getId(), query);
          break;
      }
      if (headersOnly == false) {
        // The value column comes first and the label column second, e.g. validx 2 and lblidx 0
        // give outputs [2, 0].
        da.getOutputs().add(new Integer((int) val));
        da.getOutputs().add(new Integer((int) lbl));
      }

      da.setParameters(parameters);
      cdaSettings.addConnection(connection);
      cdaSettings.addDataAccess(da);

      CdaEngine cdaEngine = CdaEngine.getInstance();

      // build up our QueryOptions
      QueryOptions queryOptions = new QueryOptions();
      queryOptions.setDataAccessId(da.getId());
      queryOptions.setOutputType(ExporterEngine.OutputType.XML);
      for (Parameter parameter : parameters) {
        // Unlike writeQueryResultsXml, parameters are added with their typed values.
        queryOptions.addParameter(parameter.getName(), parameter.getValue());
      }
      ByteArrayOutputStream exportBuffer = new ByteArrayOutputStream();
      cdaEngine.doExportQuery(cdaSettings, queryOptions).writeOut(exportBuffer);
      org.dom4j.Document results = XmlDocumentParser.parse(exportBuffer.toString());

      // In headers-only mode the first ResultSet element is removed and the rest of the export is
      // kept.
      if (headersOnly) {
        Element rootEle = results.getRootElement();
        Element resultSetEle = null;

        Iterator<Element> itr = rootEle.elementIterator(logicalName);
        while (itr.hasNext()) {
          resultSetEle = itr.next();
          break;
        }
        if (resultSetEle != null) {
          rootEle.remove(resultSetEle);
        }
      }
      org.dom4j.Document editedResults = XmlDocumentParser.renameRoot(results, resultName);

      XmlDocumentParser.write(editedResults, out, LocaleHelper.getSystemEncoding(), true);
    } catch (Exception e) {
      try {
        if (out != null) {
          // Failures write <error/> and log the message; a failure of that write is ignored.
          out.write("<error/>".getBytes(LocaleHelper.getSystemEncoding()));
          error(e.getMessage());
        }
      } catch (IOException ioex) {

      }
      e.printStackTrace();
    }
  }

  /**
   * Loads all parameters from the requestParams provider that begin with '$' into a List of Parameters to send to the
   * pentaho engine for processing
   * 
   * @param requestParams
   * @return
   */
  List<Parameter> extractQueryParameters(IParameterProvider requestParams) {
    String paramPrefix = "$";
    List<Parameter> queryParams = new ArrayList<Parameter>();
    @SuppressWarnings("unchecked")
    Iterator<String> paramNames = requestParams.getParameterNames();
    while (paramNames.hasNext()) {
      String name = paramNames.next();
      if (name.startsWith(paramPrefix)) {
        Object inParamValue = requestParams.getParameter(name);
        Parameter outParam = null;
        // Array values are converted together: {"1","2"} become Longs, {"1","2.5"} become Doubles
        // because "2.5" fails as a Long, and {"1","x"} stay Strings.
        if (inParamValue instanceof Object[]) {
          Object[] inParamValueObjects = (Object[]) inParamValue;
          Object[] parsedValues = new Object[inParamValueObjects.length];
          if (inParamValueObjects.length > 0) {
            // Only arrays whose first element is a String are converted; other arrays and empty
            // ones pass through as they are.
            if (String.class.isAssignableFrom(inParamValueObjects[0].getClass())) {
              try {
                for (int i = 0; i < inParamValueObjects.length; i++) {
                  parsedValues[i] = new Long(String.valueOf(inParamValueObjects[i]));
                }
              } catch (NumberFormatException nfe) {
                // it wasnt a long
                try {
                  for (int i = 0; i < inParamValueObjects.length; i++) {
                    parsedValues[i] = new Double(String.valueOf(inParamValueObjects[i]));
                  }
                } catch (NumberFormatException nfe2) {
                  // it wasnt a double, this must be a String
                  parsedValues = inParamValueObjects;
                }
              }
              inParamValueObjects = parsedValues;
            }
          }
          // The $ prefix is dropped, so $region becomes the CDA parameter region.
          outParam = new Parameter(name.substring(1), inParamValueObjects);
          // The CDA type is inferred from the converted values, so numeric text becomes a numeric
          // parameter.
          outParam.setType(Parameter.Type.inferTypeFromObject(inParamValueObjects));

        } else {
          Object inParamObjectValue = inParamValue;
          // A single String becomes a Long, else a Double, else stays a String, e.g. "42", "4.2"
          // and "abc" respectively.
          if (String.class.isAssignableFrom(inParamValue.getClass())) {
            try {
              inParamObjectValue = Long.parseLong(String.valueOf(inParamObjectValue));
            } catch (NumberFormatException nfe) {
              // it wasnt a long
              try {
                inParamObjectValue = Double.parseDouble(String.valueOf(inParamObjectValue));
              } catch (NumberFormatException nfe2) {
                // it wasnt a double, this must be a String
              }
            }
          }
          outParam = new Parameter(name.substring(1), inParamObjectValue);
          outParam.setType(Parameter.Type.inferTypeFromObject(inParamObjectValue));
        }
        queryParams.add(outParam);
      }
    }
    return queryParams;
  }

  /**
   * Checks a URL against the white list of URLs in the plugin settings. Without a white list every URL is allowed.
   * 
   * @param url
   *          URL to check
   * @param out
   *          Response stream. "Good" or "Bad" is written for the URL.
   */
  protected void writeUrlWhiteListCheck(String url, OutputStream out) throws Exception {
    // The setting holds one host pattern per line, and each line is trimmed before matching.
    String whiteListSetting = settings.getSetting("url-white-list", null);
    if (whiteListSetting == null) {
      // no setting found...let's just allow this then.
      out.write("Good".getBytes()); //$NON-NLS-1$
      return;
    }
    String[] whiteList = whiteListSetting.trim().split("\\n"); //$NON-NLS-1$
    for (int i = 0; i < whiteList.length; i++) {
      whiteList[i] = whiteList[i].trim();
    }
    boolean goodUrl = HostPatternMatcher.matchesHost(url, whiteList);
    out.write(goodUrl ? "Good".getBytes() : "Bad".getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
  }
}
