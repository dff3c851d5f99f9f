/*
 * Drives the client's dialog functions and message bundle in HtmlUnit on the host page, through
 * HostPage's run, click and clickDialogButton. Each test gets a fresh page, opened only once a
 * probe message box can be shown and closed, and start makes the TestHost that HostPage closes
 * after all tests.
 */
package org.pentaho.dashboards.gwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.html.DomElement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.pentaho.host.TestHost;

/** The client's bundle loader and dialogs in a browser engine, on the host page over the assembled plug-in. */
@org.junit.jupiter.api.Timeout( 120 )
class DialogsIT extends HostPage {

  @BeforeAll
  static void start() throws Exception {
    host = new TestHost( temp );
  }

  @BeforeEach
  void load() throws Exception {
    // the dialogs' XUL arrives after the page
    open( this::ready );
  }

  /**
   * Any script error, as before the XUL has loaded, counts as not ready; on success the probe box
   * is closed again, so tests start with no dialog.
   */
  private boolean ready() {
    try {
      run( "showMessageBox('ready', 'ready')" );
      run( "document.querySelector('.gwt-DialogBox .gwt-Button').click()" );
      return true;
    } catch ( RuntimeException e ) {
      return false;
    }
  }

  /**
   * The first dialog box on the page, or null when none is open.
   */
  private DomElement dialog() {
    return page.querySelector( ".gwt-DialogBox" );
  }

  @Test
  void bundleOfThePlugin() {
    run( "var b = pentaho.i18n.get('/api/repos/dashboards/', 'resources/messages/', 'messages')" );
    // The bundle is fetched from the plug-in's resources path, and a known key returns its text.
    assertEquals( "ERROR_0001 - Could not process the template {0}", run( "b.getString('ERROR_0001_COULD_NOT_PROCESS_TEMPLATE')" ) );
    assertEquals( "fallback", run( "b.getStringWithDefault('nokey', 'fallback')" ) );
    // The {0} placeholder takes the first element of the array.
    assertEquals( "ERROR_0001 - Could not process the template t.xul",
        run( "b.getFormattedString('ERROR_0001_COULD_NOT_PROCESS_TEMPLATE', null, ['t.xul'])" ) );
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
    // Cancel does not call onAccept, so the counter stays 0.
    clickDialogButton( "Cancel" );
    assertEquals( 0, ( (Number) run( "accepted" ) ).intValue() );
    run( "showConfirmBox(cb, 'Delete the filter?', 'Delete', 'Delete', 'Cancel')" );
    assertTrue( dialog().getTextContent().contains( "Delete the filter?" ) );
    clickDialogButton( "Delete" );
    assertEquals( 1, ( (Number) run( "accepted" ) ).intValue() );
  }

  @Test
  void promptBox() {
    run( "var cb = {onAccept: function(value) { window.accepted = value; }}" );
    // The last argument is the text box's starting value.
    run( "showPromptBox(cb, 'Name', 'New filter', 'OK', 'Cancel', 'Region')" );
    assertEquals( "Region", run( "document.querySelector('.gwt-DialogBox .gwt-TextBox').value" ) );
    run( "document.querySelector('.gwt-DialogBox .gwt-TextBox').value = 'Product'" );
    clickDialogButton( "OK" );
    assertEquals( "Product", run( "window.accepted" ) );
  }

  @Test
  void errorDialog() {
    run( "showError('Query failed')" );
    assertEquals( "Query failed", page.getElementById( "errorLabel" ).getTextContent() );
    assertTrue( dialog().isDisplayed() );
    // Closing removes the dialog from the page rather than hiding it.
    clickDialogButton( "Close" );
    assertNull( dialog() );
  }

  @Test
  void filterPanelTitle() {
    assertEquals( "Filters", page.getElementById( "panel-title-FilterPanel" ).getTextContent() );
  }
}
