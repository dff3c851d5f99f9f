package org.pentaho.dashboards.gwt;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.DomNode;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.pentaho.host.TestHost;

/** The host page in HtmlUnit over the assembled plug-in: one host a test class, a fresh page a test. */
abstract class HostPage {

  @TempDir
  static Path temp;

  static TestHost host;

  WebClient browser;

  HtmlPage page;

  @AfterAll
  static void stop() throws Exception {
    host.close();
  }

  /** Opens the host page and lets its scripts run until the client is ready, 10 s at most. */
  void open( BooleanSupplier ready ) throws Exception {
    browser = new WebClient( BrowserVersion.CHROME );
    page = browser.getPage( "http://127.0.0.1:" + host.port() + "/hostpage.html" );
    for ( int i = 0; i < 100 && !ready.getAsBoolean(); i++ ) {
      browser.waitForBackgroundJavaScript( 100 );
    }
  }

  @AfterEach
  void close() {
    browser.close();
  }

  Object run( String script ) {
    return page.executeJavaScript( script ).getJavaScriptResult();
  }

  void click( DomNode node ) {
    try {
      ( (DomElement) node ).click();
    } catch ( IOException e ) {
      throw new UncheckedIOException( e );
    }
  }

  /** Clicks the button of this label in the open dialog box. */
  void clickDialogButton( String label ) {
    for ( DomNode button : page.querySelectorAll( ".gwt-DialogBox .gwt-Button" ) ) {
      if ( button.getTextContent().equals( label ) ) {
        click( button );
        return;
      }
    }
    throw new AssertionError( "No button " + label + " in " + page.asXml() );
  }
}
