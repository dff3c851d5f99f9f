/*
 * Drives the POV table, its row buttons and the component editor in HtmlUnit on a host page whose
 * overlay holds the two filters region and year. start writes that page into the temporary
 * directory and hands it to the TestHost; each test opens a fresh page, waits until the dashboard
 * has rendered and the filter panel is bound, and replaces the controller's reset with a counter.
 * Tests act through the table and buttons, then read the rows, filterPanel and its xml.
 */
package org.pentaho.dashboards.gwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.htmlunit.html.DomElement;
import org.htmlunit.html.DomNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.pentaho.host.TestHost;

/** The POV panel and the component editor of the editor's module, on a host page whose overlay has two filters. */
@org.junit.jupiter.api.Timeout( 120 )
class PovIT extends HostPage {

  /**
   * Each filter is a pov box inside a container vbox with a label; the labels' values are what the
   * table rows show.
   */
  static final String OVERLAY = "<overlay xmlns:pho=\"http://www.pentaho.com\"><box id=\"FilterPanel\" hidden=\"false\">"
      + "<hbox id=\"FilterPanel content\">"
      + "<vbox id=\"region_container\"><label id=\"region_label\" value=\"Region\" hidden=\"false\"/><box pho:type=\"pov\" id=\"region\"/></vbox>"
      + "<vbox id=\"year_container\"><label id=\"year_label\" value=\"Year\" hidden=\"false\"/><box pho:type=\"pov\" id=\"year\"/></vbox>"
      + "</hbox></box></overlay>";

  @BeforeAll
  static void start() throws Exception {
    String hostPage = Files.readString( Path.of( "stubs/hostpage.html" ) );
    // (?s) lets the lazy .*? span lines, so everything between the overlay script's opening tag
    // and the first closing script tag is replaced by OVERLAY.
    hostPage = hostPage.replaceFirst( "(?s)(id=\"overlay\">).*?(</script>)", "$1" + OVERLAY + "$2" );
    Path file = temp.resolve( "hostpage.html" );
    Files.writeString( file, hostPage );
    // The rewritten page is passed under the key host-page.
    host = new TestHost( temp, Map.of(), "host-page", file.toString() );
  }

  @BeforeEach
  void load() throws Exception {
    // the panel's widgets are bound once the editor has started and the dashboard has rendered
    open( () -> Boolean.TRUE.equals( run( "rendering === null" ) ) && !rows().isEmpty()
        && ( (Number) run( "filterPanel.length" ) ).intValue() > 0 );
    // Counts resets so the edit test can check the controller was reset once.
    run( "var resets = 0; pentahoDashboardController.reset = function() { resets++; }" );
  }

  private List<String> rows() {
    DomElement table = page.getElementById( "povTable" );
    // An empty list while the table is missing lets the ready check poll before the panel exists;
    // otherwise the header row is skipped and each row's whole text taken.
    return table == null ? List.of() : table.querySelectorAll( "tr" ).stream().skip( 1 )
        .map( DomNode::getTextContent ).collect( Collectors.toList() );
  }

  private void select( int row ) throws Exception {
    // row + 1 skips the header; the click goes to the row's first cell.
    click( page.getElementById( "povTable" ).querySelectorAll( "tr" ).get( row + 1 ).getFirstChild() );
  }

  private boolean disabled( String id ) {
    return page.getElementById( id ).hasAttribute( "disabled" );
  }

  private int xmlIndex( String text ) {
    // The text is put between single quotes as it stands, so it must not hold a quote or
    // backslash; -1 means absent.
    return ( (Number) run( "filterPanel.xml.indexOf('" + text + "')" ) ).intValue();
  }

  @Test
  void tableListsTheFilters() {
    assertEquals( List.of( "Region", "Year" ), rows() );
  }

  @Test
  void selectionEnablesTheRowButtons() throws Exception {
    List<String> buttons = List.of( "povTableMoveSelectedUp", "povTableMoveSelectedDown", "povTableEditSelected",
        "povTableRemoveSelected" );
    buttons.forEach( id -> assertTrue( disabled( id ), id ) );
    select( 0 );
    buttons.forEach( id -> assertFalse( disabled( id ), id ) );
  }

  @Test
  void moveDownAndUp() throws Exception {
    select( 0 );
    click( page.getElementById( "povTableMoveSelectedDown" ) );
    assertEquals( List.of( "Year", "Region" ), rows() );
    // The order in the overlay XML follows the table.
    assertTrue( xmlIndex( "year_container" ) < xmlIndex( "region_container" ) );
    click( page.getElementById( "povTableMoveSelectedUp" ) );
    assertEquals( List.of( "Region", "Year" ), rows() );
    assertTrue( xmlIndex( "region_container" ) < xmlIndex( "year_container" ) );
  }

  @Test
  void addRunsAnAddCommand() throws Exception {
    click( page.getElementById( "addPov" ) );
    assertTrue( xmlIndex( "id=\"pov_widget_1\"" ) > 0, (String) run( "filterPanel.xml" ) );
    // The new filter is appended after the last one.
    assertTrue( xmlIndex( "pov_widget_1_container" ) > xmlIndex( "year_container" ) );
    assertEquals( 3, rows().size() );
    assertEquals( "pov_widget_1", run( "filterPanel[2].name" ) );
  }

  @Test
  void editRestoresTheFilterInItsPlace() throws Exception {
    run( "var original = filterPanel[0]" );
    select( 0 );
    click( page.getElementById( "povTableEditSelected" ) );
    assertEquals( List.of( "Region", "Year" ), rows() );
    assertEquals( 2, ( (Number) run( "filterPanel.length" ) ).intValue() );
    // Editing puts a new object at index 0 under the same name and the region alias.
    assertEquals( Boolean.TRUE, run( "filterPanel[0] !== original && filterPanel[0].name == 'region' && filterPanel.region === filterPanel[0]" ) );
    assertEquals( 1, ( (Number) run( "resets" ) ).intValue() );
  }

  @Test
  void removeAsksWhenAnotherFilterRefersToItsType() throws Exception {
    // Year becomes a textbox whose options name region as a menulist, so removing region must ask
    // first.
    run( "filterPanel.year.type = 'textbox'; filterPanel.year.options = [['region', 'menulist']]" );
    select( 0 );
    click( page.getElementById( "povTableRemoveSelected" ) );
    DomElement confirm = page.querySelector( ".gwt-DialogBox" );
    assertNotNull( confirm );
    clickDialogButton( "Cancel" );
    assertEquals( List.of( "Region", "Year" ), rows() );
    // nothing refers to the year's type
    select( 1 );
    click( page.getElementById( "povTableRemoveSelected" ) );
    assertEquals( List.of( "Region" ), rows() );
    assertTrue( xmlIndex( "year_container" ) < 0 );
  }

  @Test
  void toolbarCheckboxSetsTheVisibility() throws Exception {
    click( page.querySelector( "#showPovToolbar input" ) );
    // Each click on the toolbar checkbox flips filterPanel.visible.
    assertEquals( Boolean.FALSE, run( "filterPanel.visible" ) );
    click( page.querySelector( "#showPovToolbar input" ) );
    assertEquals( Boolean.TRUE, run( "filterPanel.visible" ) );
  }

  @Test
  void componentEditor() {
    run( "var log = []; var descriptor = {name: 'chart', componentTypes: ['TEXTBOX']};"
        + "function applied(model) { log.push('apply ' + model.type); window.model = model; return {id: 'c1', type: 'chart'}; }"
        + "function reverted(model) { log.push('revert ' + (model && model.type)); }"
        + "function discarded(model) { log.push('discard ' + model); }" );
    run( "addComponent(applied, reverted, discarded, descriptor)" );
    // The model's type is the descriptor's component type in lower case, and once apply gives an
    // identity the discard callback gets null.
    assertEquals( "apply textbox,discard null", run( "log.join()" ) );
    // an edit whose apply callback gives no identity is reverted
    run( "log = []; editComponent(model, function(m) { log.push('apply ' + (m === model)); }, reverted, discarded, descriptor)" );
    assertEquals( "apply true,revert textbox", run( "log.join()" ) );
  }
}
