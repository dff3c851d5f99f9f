package org.pentaho.dashboards.gwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pentaho.host.TestHost;

/** The client's bundle loader and dialogs in a browser engine, on the host page over the assembled plug-in. */
@org.junit.jupiter.api.Timeout( 120 )
class DialogsIT {

  @TempDir
  static Path temp;

  static TestHost host;

  WebClient browser;

  HtmlPage page;

  @BeforeAll
  static void start() throws Exception {
    host = new TestHost( temp );
  }

  @AfterAll
  static void stop() throws Exception {
    host.close();
  }

  @BeforeEach
  void open() throws Exception {
    browser = new WebClient( BrowserVersion.CHROME );
    page = browser.getPage( "http://127.0.0.1:" + host.port() + "/hostpage.html" );
    // the dialogs' XUL arrives after the page
    for ( int i = 0; i < 100 && !ready(); i++ ) {
      browser.waitForBackgroundJavaScript( 100 );
    }
  }

  private boolean ready() {
    try {
      run( "showMessageBox('ready', 'ready')" );
      run( "document.querySelector('.gwt-DialogBox .gwt-Button').click()" );
      return true;
    } catch ( RuntimeException e ) {
      return false;
    }
  }

  @AfterEach
  void close() {
    browser.close();
  }

  private Object run( String script ) {
    return page.executeJavaScript( script ).getJavaScriptResult();
  }

  private DomElement dialog() {
    return page.querySelector( ".gwt-DialogBox" );
  }

  private void click( String label ) {
    for ( DomElement button : page.querySelectorAll( ".gwt-DialogBox .gwt-Button" ).stream().map( n -> (DomElement) n ).toList() ) {
      if ( button.getTextContent().equals( label ) ) {
        try {
          button.click();
        } catch ( java.io.IOException e ) {
          throw new RuntimeException( e );
        }
        return;
      }
    }
    throw new AssertionError( "no button " + label + " in " + page.asXml() );
  }

  @Test
  void bundleOfThePlugin() {
    run( "var b = pentaho.i18n.get('/api/repos/dashboards/resources/gwt/', 'xuldialogs/messages/', 'dashboards')" );
    assertEquals( "Filters", run( "b.getString('prompt_filter_panel_lbl')" ) );
    assertEquals( "fallback", run( "b.getStringWithDefault('nokey', 'fallback')" ) );
    assertEquals( "Hello World", run( "b.getFormattedString('nokey', 'Hello {0}', ['World'])" ) );
  }

  @Test
  void messageBox() {
    run( "showMessageBox('Saved 3 rows', 'Export')" );
    assertTrue( dialog().getTextContent().contains( "Export" ) && dialog().getTextContent().contains( "Saved 3 rows" ),
        dialog().asXml() );
  }

  @Test
  void confirmBox() {
    run( "var accepted = 0; var cb = {onAccept: function() { accepted++; }}" );
    run( "showConfirmBox(cb, 'Delete the filter?', 'Delete', 'Delete', 'Cancel')" );
    click( "Cancel" );
    assertEquals( 0, ( (Number) run( "accepted" ) ).intValue() );
    run( "showConfirmBox(cb, 'Delete the filter?', 'Delete', 'Delete', 'Cancel')" );
    assertTrue( dialog().getTextContent().contains( "Delete the filter?" ) );
    click( "Delete" );
    assertEquals( 1, ( (Number) run( "accepted" ) ).intValue() );
  }

  @Test
  void promptBox() {
    run( "var cb = {onAccept: function(value) { window.accepted = value; }}" );
    run( "showPromptBox(cb, 'Name', 'New filter', 'OK', 'Cancel', 'Region')" );
    assertEquals( "Region", run( "document.querySelector('.gwt-DialogBox .gwt-TextBox').value" ) );
    run( "document.querySelector('.gwt-DialogBox .gwt-TextBox').value = 'Product'" );
    click( "OK" );
    assertEquals( "Product", run( "window.accepted" ) );
  }

  @Test
  void errorDialog() {
    run( "showError('Query failed')" );
    assertEquals( "Query failed", page.getElementById( "errorLabel" ).getTextContent() );
    assertTrue( dialog().isDisplayed() );
    click( "Close" );
    assertNull( dialog() );
  }

  @Test
  void filterPanelTitle() {
    assertEquals( "Filters", page.getElementById( "panel-title-FilterPanel" ).getTextContent() );
  }
}
