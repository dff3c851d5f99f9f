/*
 * Renders a dashboard as an HTML page written straight to an output stream. render checks for a
 * template reference, and loadTemplate picks an HTML parser or a XUL container based on the
 * resource's ending; render then dispatches on the type of the result. The XUL path applies any
 * dashboard overlay and renders the themed element tree to HTML. It also serializes that tree to
 * JSON, appends it to the dashboard script, and reparses the HTML as a template so it joins the
 * HTML path. The HTML path writes the doctype and then each segment in template order: literal
 * text, the escaped title, theme stylesheet links, generated script blocks or included script
 * resources. Failures are logged and rethrown as PentahoChainedException.
 */
package org.pentaho.dashboards.content;

import java.io.OutputStream;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.dashboards.model.Dashboard;
import org.pentaho.dashboards.model.DashboardParameter;
import org.pentaho.dashboards.model.Theme;
import org.pentaho.dashboards.model.TemplateRef;
import org.pentaho.dashboards.model.ThemeRef;
import org.pentaho.dashboards.registry.TemplateRegistry;
import org.pentaho.dashboards.registry.ThemeRegistry;
import org.pentaho.dashboards.template.ContentHolder;
import org.pentaho.dashboards.template.IncludeSegment;
import org.pentaho.dashboards.template.ScriptSegment;
import org.pentaho.dashboards.template.TemplateParser;
import org.pentaho.dashboards.template.TemplateSegment;
import org.pentaho.dashboards.template.TextSegment;
import org.pentaho.dashboards.template.ThemeContainer;
import org.pentaho.dashboards.template.ThemeSegment;
import org.pentaho.dashboards.template.ThemeXulHelper;
import org.pentaho.dashboards.template.Template;
import org.pentaho.dashboards.template.TitleSegment;
import org.pentaho.dashboards.theme.ThemeLoader;
import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.dashboards.theme.xul.ThemeXulLoader;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.api.util.PentahoChainedException;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.util.JsonObject;
import org.pentaho.platform.util.JsonUtils;
import org.pentaho.platform.util.messages.LocaleHelper;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.XulLoader;
import org.pentaho.ui.xul.XulOverlay;

public class DashboardContentWriter {

    private static final Log log = LogFactory.getLog( DashboardContentWriter.class );
    
    /**
     * Consulted only while writing the dashboard script, to decide which editor permissions the
     * page grants.
     */
    private PermissionHandlers permissions = new PermissionHandlers();
    /**
     * Supplies plugin settings and the cached list of widget script URLs used in the dashboard
     * script block.
     */
    private PluginWidgetScripts pluginScripts = new PluginWidgetScripts();
    
    /**
     * A missing template reference, or a template that loads as null, produces an error page
     * through DashboardRenderer.writeError and returns without throwing. The print flag only
     * affects whether editable includes are skipped, and dbJs is placed inside the generated
     * dashboard script.
     */
    public void render( Dashboard dash, OutputStream out, String dbJs, String resourceName, boolean print ) throws Exception {
        
        if( dash.getTemplate() == null ){
            DashboardRenderer.writeError(Messages.getMessage("DashboardRenderer.ERROR_0005_NO_TEMPLATE"), out, resourceName);
            return;
        }
        
        // loadTemplate returns null when the template name ends in neither "html" nor "xul", which
        // leads to the error branch below.
        ContentHolder obj = loadTemplate( dash.getTemplate(), dash.getTheme());  
        if( obj == null ){
            DashboardRenderer.writeError(Messages.getFormattedMessage("DashboardRenderer.ERROR_0006_TEMPLATE_LOAD", dash.getTemplate().getName()), out, resourceName);
            return;
        }
        
        // A holder that is neither a ThemeContainer nor a Template writes nothing at all.
        if( obj instanceof ThemeContainer ){
            writeXulDashboard( dash, (ThemeContainer) obj, dbJs, print, out);
        } else if( obj instanceof Template ){
            writeHtmlDashboard(dash, (Template) obj, dbJs, print , out);
        }
    }
    
    /**
     * Resolves the template under "templates/" through the platform plugin resource loader. A null
     * reference is logged and yields null, but any exception thrown while reading or parsing is
     * logged and rethrown wrapped. Because the check uses endsWith, a name such as "page.xhtml"
     * also goes to the HTML parser.
     */
    ContentHolder loadTemplate( TemplateRef template, ThemeRef theme ){
        
        if( template == null ){
            log.error(Messages.getMessage("DashboardRenderer.ERROR_0016_TEMPLATE_REFERENCE_MISSING"));
            return null;
        }

        String resourceUrl = "templates/"+ template.getName();
        IPluginResourceLoader resLoader =  PentahoSystem.get( IPluginResourceLoader.class );
        
        ContentHolder result = null;

        try{

            // Example: template "basic.xul" gives "templates/basic.xul". That name skips this
            // branch, is parsed as an XML document and is loaded as a themed container using a
            // ThemeLoader for the theme path.
            if ( resourceUrl.endsWith("html") ) {
                String htmlStr = resLoader.getResourceAsString(DashboardRenderer.class, resourceUrl);
                result = TemplateParser.parse(htmlStr, theme.getPath() );
            } else if ( resourceUrl.endsWith("xul")) {
                Document xulDoc = XmlDocumentParser.parse( resLoader.getResourceAsStream(DashboardRenderer.class, resourceUrl ) );
                String themePath = theme.getPath();
                result = ThemeXulHelper.loadContainer(xulDoc, new ThemeLoader( themePath ) );
            }
            return result;
        } catch( Exception e ){
            log.error(Messages.getRawFormattedMessage("DashboardRenderer.ERROR_0012_LOADING_TEMPLATE",  resourceUrl), e);
            throw new PentahoChainedException(Messages.getFormattedMessage("DashboardRenderer.ERROR_0012_LOADING_TEMPLATE", resourceUrl), e);
        }
    }
    
    /**
     * The overlay is applied before any HTML or JSON is produced, so elements added by the overlay
     * appear in both.
     */
    private void writeXulDashboard( Dashboard dash,  ThemeContainer container,  String dbJs, boolean print, OutputStream out) {
        
        try{ 
            applyXulOverlay( dash, container);

            ThemeElement root = container.getThemeElement();        
            StringBuilder sb = new StringBuilder();
            root.getHtml(sb);
            String xulHtml = sb.toString();

            // convert to json and attach to dashJs
            JsonObject json = (JsonObject) ThemeXulHelper.toJson(root).getProperty("window");      

            // update dashboard script to add json representation of xul dom
            StringBuilder fullDS = new StringBuilder();
            // A null caller script becomes empty; otherwise a newline separates it from the
            // xulDomJson declaration so the declaration starts on its own line.
            fullDS.append(dbJs==null ?  "" : dbJs +  "\n" );
            fullDS.append("var xulDomJson = ").append(json.toJson()); //$NON-NLS-1$
            fullDS.append(";\n");   

            // parse resulting template to server-side HTML
            Template t = TemplateParser.parse(xulHtml, dash.getTheme().getPath()); 
            // The reparsed HTML template goes through the same segment writer as a plain HTML
            // template, so title, theme and script placeholders inside the XUL-generated markup
            // are expanded too.
            writeHtmlDashboard(dash, t, fullDS.toString(), print, out);
        } catch( Exception e ){
            log.error(Messages.getRawMessage( "DashboardRenderer.ERROR_0020_COULD_NOT_PARSE_XUL"), e );
            // Every failure on this path is rewrapped with the XUL parse message, including write
            // errors raised by the HTML path.
            throw new PentahoChainedException(Messages.getMessage("DashboardRenderer.ERROR_0020_COULD_NOT_PARSE_XUL"), e );
        }
    }
    
    /**
     * Does nothing when the dashboard has no overlay. Otherwise the overlay source is processed by
     * a new ThemeXulLoader against the container's document and DOM container, changing the
     * container in place.
     */
    private void applyXulOverlay( Dashboard dash, ThemeContainer container ) throws XulException {
        XulOverlay xo = dash.getOverlay();
        if( xo == null ) return;

        XulLoader xl = new ThemeXulLoader();
        org.pentaho.ui.xul.dom.Document doc = container.getThemeElement().getDocument();
        XulDomContainer xdc = container.getContainer();

        xl.processOverlay( xo.getSource(), doc, xdc );
    }

    /**
     * The doctype is written first in the system encoding, then each segment in template order;
     * output is written as it is produced, so the order of segments is the order on the page.
     */
    private void writeHtmlDashboard(Dashboard dash, Template t,  String dashScript, boolean print, OutputStream out) {
        try {
            out.write(t.getDoctype().getBytes( LocaleHelper.getSystemEncoding() ) );
        } catch( Exception e ){
            log.error( Messages.getRawMessage( "DashboardRenderer.ERROR_0008_COULD_NOT_WRITE"), e );
            throw new PentahoChainedException(Messages.getMessage("DashboardRenderer.ERROR_0008_COULD_NOT_WRITE"), e );
        }
        
        for( TemplateSegment seg : t.getSegments() ){
            writeHtmlSegment( seg, dash, t, dashScript, print, out );
        }
    }

    /**
     * Text, title and theme segments set contentString, which is written once at the end. Script
     * and include segments write their own output and leave contentString null, so the final write
     * is skipped for them.
     */
    private void writeHtmlSegment(TemplateSegment segment, Dashboard dash, Template t,  String dashScript, boolean print, OutputStream out){
        
        String contentString = null;
        
        // Relative base URL placed in every theme stylesheet link.
        String solutionurl = "../dashboards/service";
        
        if (segment instanceof TextSegment) {
            contentString = segment.getContent();
            
            // Drops a leading XML declaration plus at most one newline after it. Example: for
            // "<?xml version=\"1.0\"?>\n<html>", fi points at "?>", a newline follows at fi+2, and
            // substring(fi+3) leaves "<html>". Text without a closing "?>" is kept as it is.
            if (contentString.startsWith("<?xml")) { //$NON-NLS-1$
                int fi = contentString.indexOf("?>"); //$NON-NLS-1$
                
                if (fi != -1) {
                    if (contentString.startsWith("\n", fi+2)) contentString = contentString.substring(fi+3);
                    else contentString = contentString.substring(fi+2);
                }
            }
        } else if (segment instanceof TitleSegment) {
            // The title is HTML-escaped because it is inserted into markup.
            contentString = StringEscapeUtils.escapeHtml( dash.getInfo().getTitle() );
        } else if (segment instanceof ThemeSegment) {
            
            // With no dashboard theme, the path "default" is matched against the registered
            // themes.
            String theme = (dash.getTheme() == null) ? "default" : dash.getTheme().getPath();
            
            StringBuilder styles = new StringBuilder();
            List<Theme> themes = ThemeRegistry.getAllThemes();
            
            // Falls back to the first registered theme when no path matches; the registry list
            // must not be empty, since get(0) throws on an empty list.
            Theme defaultTheme = themes.get(0);
                    
            for( Theme td : themes ){
                if( td.getPath().equals( theme ) ){
                    defaultTheme = td;
                    break;
                }
            }
            
            // The selected theme becomes the preferred stylesheet. Example: path "pentaho" gives
            // href "../dashboards/service/themes/pentaho/pentaho.css", with the theme name as the
            // title.
            styles.append("\n<!-- start theme stylesheet inserts -->\n").
                   
                    // Preferred
                    append("<link rel=\"stylesheet\" type=\"text/css\" title=\"").   
                    append( StringEscapeUtils.escapeHtml( defaultTheme.getName() ) ).
                    append("\" href=\"").
                    append( StringEscapeUtils.escapeHtml( solutionurl ) ). //$NON-NLS-1$;
                    append("/themes/").
                    append( StringEscapeUtils.escapeHtml( defaultTheme.getPath() ) ).
                    append("/").
                    append( StringEscapeUtils.escapeHtml( defaultTheme.getPath() ) ).
                    append(".css\" />\n");

            // Other alternate stylesheets
            for( Theme td : themes ){
                // Every theme whose path differs from the requested one is added as an alternate
                // stylesheet with the same URL pattern, so the browser can switch styles by title.
                if( !td.getPath().equals( theme ) ){
                    styles.append("<link rel=\"alternate stylesheet\" type=\"text/css\" title=\"").   
                            append( StringEscapeUtils.escapeHtml( td.getName() ) ).
                            append("\" href=\"").
                            append( StringEscapeUtils.escapeHtml( solutionurl ) ).  //$NON-NLS-1$;
                            append("/themes/").
                            append( StringEscapeUtils.escapeHtml( td.getPath() ) ).
                            append("/").
                            append( StringEscapeUtils.escapeHtml( td.getPath() ) ).
                            append(".css\" />\n");
                }
            }            

            styles.append("<!-- end theme stylesheet inserts -->\n");
            contentString = styles.toString();
            
        } else if (segment instanceof ScriptSegment) {
     
            // Script segments are matched on their exact tag text; a tag that matches neither
            // writes nothing.
            if ("<!-- {plugin scripts} -->".equals( ( (ScriptSegment)segment ).getScriptTag()) ) {
                writeThemeAndPluginScripts(out);
            } else if ("<!-- {dashboard script} -->".equals( ( (ScriptSegment)segment ).getScriptTag()) ) {
                writeDashboardScript(dash, t, dashScript, out);
            } 
            
        } else if (segment instanceof IncludeSegment) {
            // Include segments write their own output and may be skipped entirely.
            writeScriptResource((IncludeSegment) segment, dash, print, out);
        } 

        try {
            if( contentString != null ){
               out.write( contentString.getBytes( LocaleHelper.getSystemEncoding() ) );
            }
        } catch( Exception e ){
            log.error( Messages.getRawMessage( "DashboardRenderer.ERROR_0008_COULD_NOT_WRITE"), e );
            throw new PentahoChainedException(Messages.getMessage("DashboardRenderer.ERROR_0008_COULD_NOT_WRITE"), e );
        }
       
    
    }
    
    /**
     * Writes one script block that declares templatesJson and themesJson from the registries, plus
     * the two wizard HTML fragments as string literals. It is followed by a GWT locale meta tag
     * with the locale lower-cased, for example "en_US" becomes "en_us". Any failure is logged and
     * wrapped.
     */
    private void writeThemeAndPluginScripts(OutputStream out){
        try{
            
            JsonObject templatesJson = TemplateRegistry.getTemplatesList();
            JsonObject themesJson = ThemeRegistry.getThemesList();
            
            // add the list of templates/themes to the client
            IPluginResourceLoader pRes =  PentahoSystem.get( IPluginResourceLoader.class );
            String templateFragment = pRes.getResourceAsString(DashboardRenderer.class, "resources/wizard/template-box-fragment.html");
            String themeFragment = pRes.getResourceAsString(DashboardRenderer.class, "resources/wizard/theme-box-fragment.html");
            
            // write json to client
            StringBuilder sb = new StringBuilder();
            sb.append("<script type=\"text/javascript\">\n").   //$NON-NLS-1$
                append("var templatesJson = ").append( templatesJson.toJson() ) ; //$NON-NLS-1$
                sb.append(";\n\n"); //$NON-NLS-1$
                sb.append("var themesJson = ").append( themesJson.toJson()); //$NON-NLS-1$
                sb.append(";\n\n"); //$NON-NLS-1$

                // The fragments are escaped with JsonUtils.escape so they fit inside the
                // double-quoted string literals.
                sb.append("var templateFragment = \"").append( JsonUtils.escape( templateFragment )) //$NON-NLS-1$
                .append("\";\n\n"); //$NON-NLS-1$
                sb.append("var themeFragment = \"").append( JsonUtils.escape( themeFragment )) //$NON-NLS-1$
                .append("\";\n\n"); //$NON-NLS-1$
                sb.append("</script>");
                
                sb.append("<meta name=\'gwt:property\' content='locale="+LocaleHelper.getLocale().toString().toLowerCase()+"'/>\n");
                out.write( sb.toString().getBytes( LocaleHelper.getSystemEncoding() ) );
        } catch( Exception e ){
            log.error( Messages.getRawMessage( "DashboardRenderer.ERROR_0011_WRITING_TO_DASHBOARD_OUTPUT"), e );
            throw new PentahoChainedException(Messages.getMessage("DashboardRenderer.ERROR_0011_WRITING_TO_DASHBOARD_OUTPUT"), e );
        }   
    }

    /**
     * Builds one script block in a buffer and writes it with a single call at the end. It contains
     * script tags for each plugin widget script, then inline settings, the dashboard JSON,
     * optional load handlers, parameters, widgets, the overlay source and granted editor
     * permissions.
     */
    private void writeDashboardScript(Dashboard dash, Template t,  String dashScript, OutputStream out){

        // Boolean.parseBoolean returns true only for "true", ignoring case, so any other setting
        // value leaves publisher scripting enabled.
        boolean disablePublisher = Boolean.parseBoolean( pluginScripts.getSetting( "disable-publisher-scripting", "false" ) );

        StringBuilder sb = new StringBuilder();

        // include all scripts which support dashboard content types
        sb.append("\n<!-- Plugin content type support files -->\n");
        for( String script : pluginScripts.getWidgetScripts() ){
            sb.append("<script type=\"text/javascript\" src=\""+script+"\"></script>");
        }
        sb.append("\n<!-- start dashboard script -->\n");


        sb.append("<script type=\"text/javascript\">\n\n"); //$NON-NLS-1$

        // The printing setting is inserted unquoted as a JavaScript value, with "true" as the
        // default.
        sb.append("printVisible = "+pluginScripts.getSetting( "dashboard-printing-enabled", "true" ) +";\n");


        String dashTitle = dash.getHeading();
        if( dashTitle == null ){
            dashTitle = "";
        }
        String dbTitle = dash.getInfo().getTitle();
        if( dbTitle == null ){
            dbTitle = "";
        }
        Integer refresh = dash.getInfo().getGlobalRefresh();

        // The caller's script, which may contain xulDomJson, is emitted before the
        // dashboardSettings assignments.
        if (StringUtils.isNotEmpty(dashScript)) {
            sb.append(dashScript);
        }
        sb.append("dashboardSettings[ 'title' ] = \"").append(JsonUtils.escape(dbTitle)).append("\";\n\n"); //$NON-NLS-1$
        sb.append("dashboardSettings[ 'heading' ] = \"").append(JsonUtils.escape(dashTitle)).append("\";\n\n"); //$NON-NLS-1$

        // A null global refresh becomes an empty string; otherwise, for example, 30 is written as
        // the string "30", not as a number.
        sb.append("dashboardSettings[ 'globalRefresh' ] = \"").append( JsonUtils.escape( refresh != null ? refresh.toString() : "" )  ).append("\";\n\n"); //$NON-NLS-1$
        sb.append("dashboardSettings[ 'theme' ] = \"").append( JsonUtils.escape( dash.getTheme().getPath() ) ).append("\";\n\n"); //$NON-NLS-1$
        sb.append("dashboardSettings[ 'template' ] = \"").append( JsonUtils.escape( dash.getTemplate().getName() ) ).append("\";\n\n"); //$NON-NLS-1$

        // Add the dashboard widget defs, etc in json format
        sb.append("var dashboardJson = ").append(dash.toNode().toJson()).append(";\n\n");        

        // The onload and onunload code is inserted unescaped as script, and only when publisher
        // scripting is not disabled and the handler is present.
        if (!disablePublisher) {

            if( dash.getOnload() != null ){
                sb.append("var dashboardOnLoad = ").append(dash.getOnload() != null ? dash.getOnload() : "null").append(";\n\n");
            }         

            if( dash.getOnunload() != null ){
                sb.append("var dashboardOnUnload = ").append(dash.getOnunload() != null ? dash.getOnunload() : "null").append(";\n\n");
            }  
        }

        sb.append("var dashboardParameters = [];");

        // Each parameter becomes one push of a [name, default] pair escaped for JavaScript, and a
        // null default becomes undefined. Example: name "region" with no default gives
        // dashboardParameters.push(["region",undefined]);
        if( dash.getParameters() != null ){
            for( DashboardParameter dp : dash.getParameters() ){
                sb.append("\ndashboardParameters.push([\"");
                sb.append( StringEscapeUtils.escapeJavaScript( dp.getName() ) );
                sb.append("\",");
                String value = dp.getDefaultValue();
                if( value == null ){
                    sb.append("undefined");
                } else {
                    sb.append("\""+StringEscapeUtils.escapeJavaScript( value )+"\"");
                }
                sb.append("]);");
            }
            sb.append("\n\n");
        }

        sb.append("var dashboardWidgets = ");
        if( dash.getWidgets() != null ){
            // The widgets text is inserted as raw script after restoring "__at_" to "@" and
            // "__dollar_" to "$". The replacement is written "\\$" because replaceAll treats a
            // bare "$" in the replacement as a group reference.
            sb.append( dash.getWidgets().replaceAll("__at_", "@").replaceAll("__dollar_", "\\$") );        
        } else {
            sb.append("[]");
        }
        sb.append(";\n\n");

        // Add the overlay xul source if present
        if( dash.getOverlay() != null ){
            // The overlay source is escaped so it can sit inside a double-quoted string literal.
            String xml = dash.getOverlay().getSource();
            sb.append("var overlayXml = \"").append(JsonUtils.escape(xml)).append("\";\n\n");
        }

        // check for SQL execution and URL widget perms
        boolean sqlPerm = permissions.canExecuteSql();
        boolean urlPerm = permissions.canCreateUrlWidget();

        // serialize the granted editor perms for the client
        if (sqlPerm || urlPerm) {

            // Only granted permissions are listed, with a comma only when both are granted.
            // Example: both granted gives var editperms = {'sqlfilter':true,'urlwidget':true};
            sb.append("var editperms = {"); //$NON-NLS-1$

            if (sqlPerm) sb.append("'sqlfilter':true"); //$NON-NLS-1$
            if (urlPerm) {
                if (sqlPerm) sb.append(",");
                sb.append("'urlwidget':true"); //$NON-NLS-1$
            }
            sb.append("};\n\n"); //$NON-NLS-1$
        }

        sb.append("</script>\n");
        sb.append("<!-- end dashboard script -->\n");
        // write to client


        try {
            out.write( sb.toString().getBytes( LocaleHelper.getSystemEncoding() ) );
        } catch( Exception e ){
            log.error( Messages.getRawMessage( "DashboardRenderer.ERROR_0009_COULD_NOT_WRITE"), e );
            throw new PentahoChainedException(Messages.getMessage("DashboardRenderer.ERROR_0009_COULD_NOT_WRITE"), e );
        }
    }

    /**
     * When not printing, editable includes are left out unless the progressive-script-loading
     * setting holds something other than "true"; a null setting also counts as "true". Otherwise
     * the resource under "resources/" is read, every "{theme}" in it is replaced by the theme
     * path, and the result is written.
     */
    private void writeScriptResource(IncludeSegment incl, Dashboard dash, boolean print, OutputStream out){
        
        // Skip editable includes unless printing or progressive script loading is turned off
        if( incl.isEditable() && !print ){
            String whichScripts = PentahoSystem.get(IPluginResourceLoader.class, null).getPluginSetting( getClass(), "settings/progressive-script-loading", "true" );        
            if (whichScripts == null || whichScripts.equals("true") ) return;
        }
        
        try {
            String scriptText = PentahoSystem.get( IPluginResourceLoader.class ).getResourceAsString(DashboardRenderer.class, "resources/"+incl.getPath() );
            scriptText = scriptText.replace("{theme}", dash.getTheme().getPath());
            out.write(scriptText.getBytes( LocaleHelper.getSystemEncoding() ));
        } catch( Exception e ){
            log.error(Messages.getRawMessage("DashboardRenderer.ERROR_0011_WRITING_TO_DASHBOARD_OUTPUT"), e );
            throw new PentahoChainedException(Messages.getMessage("DashboardRenderer.ERROR_0011_WRITING_TO_DASHBOARD_OUTPUT"), e );
        }
    }

}
