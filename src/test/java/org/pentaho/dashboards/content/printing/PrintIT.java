/*
 * Integration tests of dashboard printing through one shared host with analyzer charts rendered as
 * images. A print post returns a page pointing to a PNG under screenshots, which screenshot
 * fetches over HTTP and checks for size. A handler on the root logger collects messages, so
 * refused prints can be recognised by their log lines. Other cases cover printAuth, escaping of
 * the page title, passing the session id through the environment, turning chart blocks into
 * images, and the exit codes of the screenshot command run on its own.
 */
package org.pentaho.dashboards.content.printing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pentaho.host.TestHost;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.web.http.PreAuthenticatedSessionHolder;

/** Printing through the host over the assembled plug-in: the real SWT browser under Xvfb. */
@org.junit.jupiter.api.Timeout( 300 )
class PrintIT {

  @TempDir
  static Path temp;

  static TestHost host;

  /**
   * Filled by the root logger handler and read by the refusal test.
   */
  static final List<String> log = new ArrayList<>();

  @BeforeAll
  static void start() throws Exception {
    // Rendering charts as images is switched on for the chart-block test.
    host = new TestHost( temp, Map.of( "dashboard-printing-render-analyzer-charts-as-images", "true" ) );
    // A page with a blue background whose title changes to ready 100 ms after load, served from
    // resources for printsAUrl.
    Files.writeString( host.plugin.resolve( "resources/ready.html" ), "<html><head><title>loading</title></head>"
        + "<body style=\"background:#0000ff\" onload=\"setTimeout(function(){document.title='ready'},100)\"></body></html>" );
    // Every log record that reaches the root logger has its message recorded.
    Logger.getLogger( "" ).addHandler( new Handler() {
      public void publish( LogRecord record ) {
        log.add( record.getMessage() );
      }

      public void flush() {
      }

      public void close() {
      }
    } );
  }

  @AfterAll
  static void stop() throws Exception {
    host.close();
  }

  /**
   * Every print uses 640×480, the title Sales and the context path "/".
   */
  private static String print( String dashboard ) throws Exception {
    return host.post( Map.of( "command", "print", "width", "640", "height", "480", "title", "Sales", "CONTEXT_PATH", "/",
        "dashboard", dashboard ) );
  }

  /** The screenshot that the print page shows. */
  private static BufferedImage screenshot( String page ) throws Exception {
    assertTrue( page.contains( "<title>Sales</title>" ), page );
    // Captures the screenshot's path under /api/repos/dashboards/screenshots, whose file name
    // starts with print-dashboard-output and ends in .png.
    Matcher src = Pattern.compile( "src=\"(/api/repos/dashboards/screenshots/print-dashboard-output[^\"]+\\.png)\"" )
        .matcher( page );
    assertTrue( src.find(), page );
    HttpResponse<byte[]> png = HttpClient.newHttpClient().send( HttpRequest.newBuilder(
        URI.create( "http://127.0.0.1:" + host.port() + src.group( 1 ) ) ).build(), HttpResponse.BodyHandlers.ofByteArray() );
    assertEquals( "image/png", png.headers().firstValue( "Content-Type" ).orElse( "" ) );
    BufferedImage image = ImageIO.read( new ByteArrayInputStream( png.body() ) );
    // The image must be within 20 px of 640 wide and within 40 px of 480 high.
    assertTrue( Math.abs( image.getWidth() - 640 ) < 20 && Math.abs( image.getHeight() - 480 ) < 40,
        image.getWidth() + "x" + image.getHeight() );
    return image;
  }

  private static long screenshots() throws Exception {
    // listFiles gives null when the folder does not exist, which counts as zero screenshots.
    File[] files = host.plugin.resolve( "screenshots" ).toFile().listFiles( ( dir, name ) -> name.endsWith( ".png" ) );
    return files == null ? 0 : files.length;
  }

  @Test
  void printAuthAnswersTheAuthenticatedPage() throws Exception {
    host.enterSession( "admin", "Administrator" );
    // The captured session id, passed as asso, lets the print endpoint answer the authenticated
    // page; the service command answers it from the current session.
    String id = PentahoSystem.get( PreAuthenticatedSessionHolder.class ).captureSession();
    assertTrue( host.get( "/api/repos/dashboards/print?asso=" + id + "&command=printAuth" ).body()
        .contains( "<title>authenticated</title>" ) );
    assertTrue( host.service( "command=printAuth" ).contains( "<title>authenticated</title>" ) );
  }

  @Test
  void printsHtmlWithItsHeading() throws Exception {
    BufferedImage image = screenshot( print( "<html><body><h1>Sales</h1></body></html>" ) );
    long dark = 0;
    for ( int x = 0; x < 200; x++ ) {
      for ( int y = 0; y < 80; y++ ) {
        // The low byte of getRGB is the blue channel. Pixels below 100 in the top-left 200×80 area
        // count as dark, and more than 50 show that the heading was drawn.
        dark += ( image.getRGB( x, y ) & 0xff ) < 100 ? 1 : 0;
      }
    }
    assertTrue( dark > 50, "the heading shows" );
  }

  @Test
  @org.junit.jupiter.api.Timeout( 60 )
  void printPageValuesStayText() throws Exception {
    // The title mixes &, <, > and ${title}. The page must show it HTML-escaped in both the title
    // element and the alt attribute, with ${title} left as literal text.
    String page = host.post( Map.of( "command", "print", "width", "640", "height", "480", "title", "Q&A <draft> ${title}",
        "CONTEXT_PATH", "/", "dashboard", "<html><body><h1>Sales</h1></body></html>" ) );
    assertTrue( page.contains( "<title>Q&amp;A &lt;draft&gt; ${title}</title>" ), page );
    assertTrue( page.contains( "alt=\"Q&amp;A &lt;draft&gt; ${title}\"" ), page );
  }

  @Test
  void theSessionIdStaysOutOfTheCommandLine() throws Exception {
    host.enterSession( "admin", "Administrator" );
    // Only configures the process, without starting it, so its environment and command line can be
    // inspected.
    ScreenshotCreatorProcess process = new ScreenshotCreatorProcess(
        org.pentaho.platform.engine.core.system.PentahoSessionHolder.getSession() );
    process.configureProcess( 640, 480, "file:/in.html", "/out.png", "/error.txt" );
    assertTrue( process.processBuilder.environment().get( "AUTHURL" ).contains( "?asso=" ) );
    assertFalse( process.processBuilder.command().toString().contains( "asso=" ), process.processBuilder.command().toString() );
  }

  @Test
  void printsAUrl() throws Exception {
    BufferedImage image = screenshot(
        print( "http://127.0.0.1:" + host.port() + "/api/repos/dashboards/resources/ready.html" ) );
    // The centre pixel must be the page's pure blue; the mask drops the alpha byte.
    assertEquals( 0x0000ff, image.getRGB( 320, 240 ) & 0xffffff );
  }

  @Test
  void chartBlocksBecomeImagesOfTheirSize() throws Exception {
    // Analyzer chart parameters asking for a 120×90 chart. Two copies are placed in box, each
    // followed by another element.
    String params = "<div class=\"analyzer-chart-ccgPrint-params\"><span class=\"json\">{}</span><span class=\"jsonConfig\">{}</span>"
        + "<span class=\"vizId\">bar</span><span class=\"chartWidth\">120</span><span class=\"chartHeight\">90</span>"
        + "<span class=\"chartOptionsJSON\">{}</span></div>";
    screenshot( print( "<html><body><div id=\"box\">" + params + "<div class=\"chart\">one</div>" + params
        + "<p>two</p></div><p>after</p></body></html>" ) );
    // Of the HTML inputs kept in screenshots, the last one containing box is used.
    File[] inputs = host.plugin.resolve( "screenshots" ).toFile().listFiles( ( dir, name ) -> name.endsWith( ".html" ) );
    String input = null;
    for ( File file : inputs ) {
      String html = Files.readString( file.toPath() );
      input = html.contains( "id=\"box\"" ) ? html : input;
    }
    // box must end up holding exactly two img elements and nothing else, so each parameter block
    // and the element after it became one image. The first image is a cggPrintImage PNG.
    Matcher img = Pattern.compile( "<div id=\"box\"><img src=\"(file:[^\"]+cggPrintImage[^\"]+\\.png)\" /><img src=\"(file:[^\"]+)\" /></div><p>after</p>" )
        .matcher( input );
    assertTrue( img.find(), input );
    BufferedImage chart = ImageIO.read( new File( URI.create( img.group( 1 ) ) ) );
    assertEquals( 120, chart.getWidth() );
    assertEquals( 90, chart.getHeight() );
  }

  @Test
  void unsafeContentAndOtherSchemesAreRefused() throws Exception {
    // Counting screenshots first shows afterwards that neither refused print made an image.
    long before = screenshots();
    // An onload attribute makes the page unsafe: the answer is ERROR_0031, and the log shows
    // ERROR_0033.
    assertEquals( "ERROR_0031 - Could not print the dashboard", print( "<html><body onload=\"x()\"><h1>Sales</h1></body></html>" ) );
    assertTrue( log.stream().anyMatch( line -> line.contains( "ERROR_0033" ) ), log.toString() );
    // An ftp URL is refused as an illegal dashboard parameter.
    assertEquals( "ERROR_0031 - Could not print the dashboard", print( "ftp://127.0.0.1/dashboard.html" ) );
    assertTrue( log.stream().anyMatch( line -> line.contains( "Illegal printing parameter dashboard" ) ), log.toString() );
    assertEquals( before, screenshots() );
  }

  @Test
  void screenshotCommandExitCodes() throws Exception {
    Path page = temp.resolve( "ready.html" );
    // The page sets its title to ready as soon as it loads.
    Files.writeString( page, "<html><body onload=\"document.title='ready'\"><h1>Ready</h1></body></html>" );
    Path png = temp.resolve( "x.png" );
    String authUrl = "http://127.0.0.1:" + host.port() + "/api/repos/dashboards/service?command=printAuth";
    assertEquals( 0, command( "320", page.toUri().toString(), png, authUrl ) );
    assertTrue( Math.abs( ImageIO.read( png.toFile() ).getWidth() - 320 ) < 20 );
    // A non-numeric width ends the command with exit code 232.
    assertEquals( 232, command( "abc", page.toUri().toString(), png, authUrl ) );
  }

  private static int command( String width, String url, Path png, String authUrl ) throws Exception {
    // Runs the screenshot command in a new JVM over every jar in the plug-in's lib folder, with
    // its options given as name and value pairs.
    List<String> command = new ArrayList<>( List.of( "java", "-cp", host.plugin.resolve( "lib" ) + "/*",
        SwtScreenshotCreatorCommand.class.getName(), "width", width, "height", "200", "url", url, "outputfile",
        png.toString(), "browser", "DEFAULT", "authurl", authUrl ) );
    // Without an X display, xvfb-run -a wraps the command in a virtual X server on a free display
    // number.
    if ( System.getenv( "DISPLAY" ) == null ) {
      command.addAll( 0, List.of( "xvfb-run", "-a" ) );
    }
    // Output and errors go to command.log in the temporary folder. The wait lasts up to 120 s, and
    // exitValue is read only after the process has ended.
    Process process = new ProcessBuilder( command ).redirectErrorStream( true )
        .redirectOutput( temp.resolve( "command.log" ).toFile() ).start();
    assertTrue( process.waitFor( 120, java.util.concurrent.TimeUnit.SECONDS ), "the command ends" );
    return process.exitValue();
  }
}
