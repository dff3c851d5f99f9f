/*
 * Prepares dashboard HTML for printing and hands it to the subclass's renderUrl. renderHtml first
 * rejects HTML that contains script, applet, object or embed tags or on-event attributes.
 * Depending on a plugin setting, it then swaps chart parameter blocks for PNG images rendered by
 * the xanalyzer service generator, and it replaces </body> with a readiness script. The result is
 * written to a temp file in the screenshot directory, and renderFile passes that file's file: URI
 * to renderUrl. The plugin and screenshot directories are static, so every instance shares them;
 * pluginDir is set from the first plugin.xml the resource loader finds.
 */
package org.pentaho.dashboards.content.printing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.dashboards.content.DashboardRenderer;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.platform.api.engine.IContentGenerator;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.engine.IPluginManager;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.engine.core.output.SimpleOutputHandler;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoBase;
import org.pentaho.platform.engine.core.system.PentahoSystem;

public abstract class AbstractDashboardPrinter extends PentahoBase implements DashboardPrinter {

  private static final long serialVersionUID = 393425104931794680L;
  
  protected IPentahoSession session;
  /**
   * Passed as the delete-on-exit flag for the input HTML and output screenshot temp files; chart
   * images always pass true instead.
   */
  private boolean deleteOnExit = true;
  /**
   * Static, so the first instance constructed sets it and every later instance of any subclass
   * reuses it.
   */
  protected static File pluginDir = null;
  /**
   * Created lazily under pluginDir by getScreenshotDir and shared like pluginDir.
   */
  protected static File screenshotDir = null;

  public AbstractDashboardPrinter(IPentahoSession session) throws Exception {
    // The loader must be set before the pluginDir lookup below uses it; field initializers have
    // already run, so the field starts null and getResourceLoader fills it.
    this.resourceLoader = getResourceLoader();
    
    if (pluginDir == null) {
      @SuppressWarnings("rawtypes")
      List l = resourceLoader.findResources(this.getClass(), "plugin.xml");
      
      // Only the first match is used; an empty result makes get(0) throw and the constructor fail.
      URL pluginUrl = (URL)l.get(0);
      File pluginFile = null;
      try {
        pluginFile = new File(pluginUrl.toURI());
      } catch (URISyntaxException e) {
        // URLs that are not valid URIs, for example with unescaped spaces, fall back to their raw
        // path string.
        pluginFile = new File(pluginUrl.getPath());
      }
      pluginDir = pluginFile.getParentFile();
    }
    
    
    this.session = session;
  }
  
  protected IPluginResourceLoader resourceLoader = null;
  /**
   * Fetched from PentahoSystem on first use and cached in the field for later calls.
   */
  protected IPluginResourceLoader getResourceLoader() {
    if (resourceLoader == null) {
      resourceLoader = PentahoSystem.get(IPluginResourceLoader.class, null);
    }
    return resourceLoader;
  }

  /**
   * Prefixes the key with settings/ and passes DashboardRenderer.class as the plugin class, so key
   * x reads settings/x, with defaultValue as the fallback.
   */
  protected String getPluginSetting(String key, String defaultValue) {
    return getResourceLoader().getPluginSetting(
        DashboardRenderer.class,
        "settings/"+key,
        defaultValue
    );
  }

  protected String getSetting(String key) {
    return getPluginSetting(key, null);
  }

  public Log getLogger() {
    return LogFactory.getLog(this.getClass());
  }
  
  @Override
  public byte[] renderFile(int width, int height, File file) throws Exception {

    info("Getting URL for file: " + file.getAbsolutePath());
    // The file's URI string (file:/...) is handed to renderUrl like any other URL.
    String path = file.toURI().toString();
    info("URL is: " + path);
    return renderUrl(width, height, path);

  }

  /**
   * Returns the first match of a case-insensitive text scan, or null when nothing matches;
   * renderHtml puts the matched text in its error. For example '<Embed' matches the first
   * alternative and ' onClick =' the second.
   */
  public static MatchResult findUnsafeContent(String html) throws Exception {

    Pattern unsafe = Pattern.compile(
        "(<(script|applet|object|embed))" + //  Look for 'applet', 'object', 'embed', 'script' tags
        "|" +                               //  -or-
        "\\son\\w+\\s*=",                   //  Look for onXXX=
        Pattern.CASE_INSENSITIVE);

    Matcher match = unsafe.matcher(html);
    if (match.find()) {
      return match.toMatchResult();
    }

    return null;
  
  }
  
  /**
   * Runs the xanalyzer service content generator with the six values as request parameters and
   * /cggPrint as both path and cmd. It buffers the output in memory, writes it to a .png temp file
   * in the screenshot directory and returns that file's URI string for use as an img src; failures
   * are logged and rethrown.
   */
  protected String renderAnalyzerChart(
      final String json,
      final String jsonConfig,
      final String vizId,
      final String chartWidth,
      final String chartHeight,
      final String chartOptionsJson
  ) throws Exception {
    

    IPluginManager pluginManager = PentahoSystem.get(IPluginManager.class, /* session */ this.session);
    IContentGenerator generator;
    try {
      generator = pluginManager.getContentGenerator("xanalyzer", "service");
    } catch (Exception e) {
      error("Failed to acquire Analyzer plugin", e);
      throw e;
    }

    Map<String, Object> generatorArgs = new HashMap<String, Object>();
    generatorArgs.put("json", json);
    generatorArgs.put("jsonConfig", jsonConfig);
    generatorArgs.put("vizId", vizId);
    generatorArgs.put("chartWidth", chartWidth);
    generatorArgs.put("chartHeight", chartHeight);
    generatorArgs.put("chartOptionsJSON", chartOptionsJson);
    SimpleParameterProvider parameterProvider = new SimpleParameterProvider(generatorArgs);

    Map<String, Object> pathArgs = new HashMap<String, Object>();
    pathArgs.put("path", "/cggPrint");
    pathArgs.put("cmd", "/cggPrint");
    SimpleParameterProvider pathProvider = new SimpleParameterProvider(pathArgs);
    
    Map<String, IParameterProvider> parameterProviders = new HashMap<String, IParameterProvider>();
    parameterProviders.put("request", parameterProvider);
    parameterProviders.put("path", pathProvider);
    
    ByteArrayOutputStream bufferedOutput = new ByteArrayOutputStream();
    SimpleOutputHandler outputHandler = new SimpleOutputHandler(
        /* output stream */ bufferedOutput,
        false
    );
    
    try {
      generator.setSession(this.session);
      generator.setOutputHandler(outputHandler);
      generator.setParameterProviders(parameterProviders);
      // createContent must come after the three setters, because it writes through the output
      // handler into bufferedOutput.
      generator.createContent();
      
      // Write the chart image to a temporary file.
      File tempdir = getScreenshotDir();
      // Chart images are always marked delete-on-exit, whatever deleteOnExit holds.
      File tempfile = PentahoSystem.getApplicationContext().createTempFile(
          this.session,
          "cggPrintImage",
          ".png",
          tempdir,
          true
      );
      info("writing chart to temp file: " + tempfile.getAbsolutePath());
      
      FileOutputStream fh = new FileOutputStream(tempfile);
      // Whatever the generator produced is written as is; empty output gives an empty file.
      fh.write(bufferedOutput.toByteArray());
      fh.flush();
      fh.close();
      
      return tempfile.toURI().toString();
    } catch (Exception e) {
      error("Failed to render analyzer chart as image.", e);
      throw e;
    }
    
  }
  
  /**
   * Returns the text inside the first <span class="key">…</span>, or throws if none exists. The
   * key goes into the pattern as is, so it is read as regex syntax, and the value cannot contain
   * '<'. Example: key vizId on '<span class="vizId">bar</span>' yields 'bar'.
   */
  protected String extractDataItem(String data, String key) throws Exception {
    Pattern p = Pattern.compile("<span class=\""+key+"\">([^<]*)</span>");
    Matcher m = p.matcher(data);
    if (!m.find()) {
      throw new Exception("Error finding data item " + key + " in cggPrint data.");
    }

    String val = m.group(1);
    info("cgg data item: " + key + "\n" + val);

    return val;
  }
  
  /**
   * Replaces each chart parameter div and the element right after it with an img of the rendered
   * chart. Example: 'A<div class="analyzer-chart-ccgPrint-params">…</div><p>old</p>B' becomes
   * 'A<img src="file:…png" />B'. Without such a div, html is returned unchanged.
   */
  protected String replaceAnalyzerCharts(String html) throws Exception {
    
    // Replace analyzer chart areas with actual rendered charts.
    
    Pattern elemmatch = Pattern.compile("<([^\\s>]+)");
    
    String tagStart = "<div class=\"analyzer-chart-ccgPrint-params\"";
    // Position in html where copying resumes; it stays 0 only when nothing was replaced.
    int lastIndex = 0;
    
    StringBuilder newHtml = new StringBuilder();
    
    while (true) {
      
      // Get the next chart.
      int index = html.indexOf(tagStart, lastIndex);
      if (index == -1) {
        break;
      }
      String tagEnd = "</div>";
      // The first </div> after the start closes the block, so a nested div inside it would end the
      // block early.
      int chartTagsEnd = html.indexOf(tagEnd, index) + tagEnd.length();
      String chartTags = html.substring(index, chartTagsEnd);
      info("Found cggData: \n" + chartTags);
      
      // Find the element that directly follows the chart parameters.
      Matcher em = elemmatch.matcher(html);
      // find(int) resets the matcher and searches from chartTagsEnd; group 1 is the tag name, e.g.
      // 'p' from '<p>'.
      boolean ret = em.find(chartTagsEnd);
      if (!ret) {
        throw new Exception("Error creating analyzer chart. Expected element.");
      }
      // The next tag must begin exactly where the div ends, with no whitespace or text between
      // them.
      if (em.start() != chartTagsEnd) {
        throw new Exception("Error creating analyzer chart. Expected element at a different location.");
      }

      String chartImage = renderAnalyzerChart(
          extractDataItem(chartTags, "json"),
          extractDataItem(chartTags, "jsonConfig"),
          extractDataItem(chartTags, "vizId"),
          extractDataItem(chartTags, "chartWidth"),
          extractDataItem(chartTags, "chartHeight"),
          extractDataItem(chartTags, "chartOptionsJSON")
      );
      
      String elemtag = em.group(1);
      String elemendtag = "</"+elemtag+">";
      // The replaced element ends at the first closing tag with the same name, so a nested element
      // of that name would cut it short.
      int endIndex = html.indexOf(elemendtag, chartTagsEnd);
      
      newHtml.append(html.substring(lastIndex, index));
      newHtml.append("<img src=\"" + chartImage + "\" />");
      // Skips the parameter div and the element after it, so neither is copied into the output.
      lastIndex = endIndex + elemendtag.length();
      
    }
    
    // The string is rebuilt only after at least one replacement, and the text after the last
    // replaced element is appended.
    if (lastIndex != 0) {
      newHtml.append(html.substring(lastIndex));
      html = newHtml.toString();
    }
    
    return html;
  }
  
  @Override
  public byte[] renderHtml(int width, int height, String html) throws Exception {
    
    boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("win") != -1;

    info("Checking for potentially malicious dashboard content...");
    // The check runs on the caller's HTML before chart images and the readiness script are added,
    // so the script tags inserted below never trip it.
    MatchResult unsafeMatch = findUnsafeContent(html);
    if (unsafeMatch != null) {
      String error = Messages.getRawFormattedMessage("DashboardRenderer.ERROR_0033_ILLEGAL_DASHBOARD_CONTENT",
              unsafeMatch.group());
      error(error);
      throw  new IllegalArgumentException(error);
    }

    boolean renderCharts;
    // 'true' always renders charts as images; 'windows', also the default, does so only when the
    // lowercased os.name contains 'win'; any other value turns it off.
    String setting = getPluginSetting("dashboard-printing-render-analyzer-charts-as-images", "windows");
    if ("true".equals(setting)) {
      renderCharts = true;
    } else if ("windows".equals(setting)) {
      renderCharts = isWindows;
    } else {
      renderCharts = false;
    }
    if (renderCharts) {
      html = replaceAnalyzerCharts(html);
    }
    
    String lineEnding = System.getProperty("line.separator");

    // Under IE conditional comments it adds class IE to body if missing. On window load, after 100
    // ms, it focuses the window and sets the document title to 'ready'.
    String payload =
      "<!--[if IE]><script type=\"text/javascript\">\n" +
      "var body = document.body;\n" +
      "var cls = body.className;\n" +
      "if (!/\\bIE\\b/ig.test(cls)){\n" +
      "body.className = \"IE \" + cls;\n" +
      "}</script>" + lineEnding +
      "<![endif]-->" + lineEnding +
      "<script type=\"text/javascript\">" + lineEnding +
      "function _ready(){" + lineEnding +
      "  setTimeout(" + lineEnding +
      "    function(){" + lineEnding +
      "      window.focus();" + lineEnding +
      "      document.title=\"ready\";" + lineEnding +
      "      document.getElementsByTagName(\"title\").innerHTML=\"ready\";" + lineEnding +
      "    }, 100" + lineEnding +
      "  );" + lineEnding +
      "}" + lineEnding +
      " window.onload = _ready;" + lineEnding +
      "</script></body>";

    // replace swaps every '</body>'; HTML without one gets no script.
    html = html.replace("</body>", payload);

    File tempdir = getScreenshotDir();
    File tempfile = PentahoSystem.getApplicationContext().createTempFile(
        this.session, "print-dashboard-input", ".html", tempdir, this.deleteOnExit);
    String inputFileName = tempfile.getAbsolutePath();
    info("Created input file for printing dashboard: " + inputFileName);

    FileWriter fh = new FileWriter(tempfile);
    fh.write(html);
    fh.flush();
    fh.close();

    // renderFile converts the file to a URI and calls the subclass's renderUrl.
    return renderFile(width, height, tempfile);

  }

  @Override
  public File getScreenshotDir() {
    if (screenshotDir == null) {
      // Created on the first call and cached; mkdir creates only the final level under pluginDir.
      screenshotDir = new File(pluginDir, "screenshots");
      if (! screenshotDir.exists() ) {
        screenshotDir.mkdir();
      }
    }
    return screenshotDir;
  }
  
  @Override
  public File saveScreenshot(byte[] bytes) throws Exception {
    File tempdir = getScreenshotDir();
    File screenFile = PentahoSystem.getApplicationContext().createTempFile(
        this.session, "print-dashboard-output", ".png", tempdir, this.deleteOnExit);
    String screenFileName = screenFile.getAbsolutePath();
    info("Created file to save screenshot: " + screenFileName);

    FileOutputStream fh = new FileOutputStream(screenFile);
    fh.write(bytes);
    fh.flush();
    fh.close();

    return screenFile;
  }

  protected byte[] readFileBytes(File file) throws Exception {
    RandomAccessFile input = new RandomAccessFile(file, "r");
    // The array size is the file length cast to int, and a single read call fills it.
    byte[] bytes = new byte[(int)input.length()];
    input.read(bytes);
    input.close();

    return bytes;
  }

  
}
