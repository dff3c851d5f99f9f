/*
 * Drives the editor's properties panel in HtmlUnit through window functions such as open2, open,
 * setMode, selectWidget and isKnownType. Each test gets a fresh page once the properties title
 * field exists and then defines WIDGET, a script object whose parameter controller holds rows of
 * name, value and source and records every write into saved. Tests change widget's parameters
 * before opening it, then read the form fields, the first cells of the panel's tables, the widget
 * object and saved.
 */
package org.pentaho.dashboards.gwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.htmlunit.html.DomElement;
import org.htmlunit.html.DomNode;
import org.htmlunit.html.HtmlTextInput;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.pentaho.host.TestHost;

/** The editor's module (dashboarddesigner) on the host page: its properties panel and window functions. */
@org.junit.jupiter.api.Timeout( 120 )
class EditorIT extends HostPage {

  /** A widget of the editor's page script: two static parameters, and one dynamic whose source is gone. */
  static final String WIDGET = "var saved = {}; var widget = {"
      + "properties: {title: 'Sales', refreshPeriod: '30', content: 'Sales by region', type: 'chart', enabled: 'true'},"
      + "parameterController: {params: [['region', 'East', null], ['year', '2020', null], ['product', 'p1', 'gone']],"
      + "  getParameterCount: function() { return this.params.length; },"
      + "  getParameterName: function(i) { return this.params[i][0]; },"
      + "  getParameterValue: function(i) { return this.params[i][1]; },"
      + "  getParameterSource: function(i) { return this.params[i][2]; },"
      + "  isDynamicParameter: function(i) { return this.params[i][2] != null; },"
      + "  removeAt: function(i) { this.params.splice(i, 1); }, clear: function() { this.params = []; },"
      + "  writeParameters: function(rows) { saved.parameters = rows; }},"
      + "outputParameterController: {writeParameters: function(rows) { saved.outputs = rows; }}};";

  @BeforeAll
  static void start() throws Exception {
    host = new TestHost( temp );
  }

  @BeforeEach
  void load() throws Exception {
    // the XUL arrives after the page
    open( () -> page.getElementById( "propertiesPanelTitle" ) != null );
    // Runs again for each page, so widget and saved start fresh in every test.
    run( WIDGET );
  }

  private String value( String id ) {
    return ( (HtmlTextInput) page.getElementById( id ) ).getValue();
  }

  /** The texts of the first cells of the table's rows, the header row left out. */
  private List<String> rows( String id ) {
    // skip(1) drops the header row; each remaining row must have a td cell.
    return page.getElementById( id ).querySelectorAll( "tr" ).stream().skip( 1 )
        .map( row -> ( (DomElement) row ).querySelector( "td" ).getTextContent() ).collect( Collectors.toList() );
  }

  /** Shows the properties panel's tab of this label. */
  private void tab( String label ) throws Exception {
    // Clicks every tab whose text equals the label; an unknown label clicks nothing.
    for ( DomNode tab : page.querySelectorAll( ".gwt-TabBarItem" ) ) {
      if ( tab.getTextContent().equals( label ) ) {
        click( tab );
      }
    }
  }

  private boolean applyEnabled() {
    // Reads jQuery's disabled property of the apply button and negates it.
    return !( (Boolean) run( "$('#propertiesPanelApply').prop('disabled')" ) );
  }

  private void open2() {
    // The type sales;Sales offers one dynamic source, sales, labelled Sales; widget serves as both
    // the load and the save callback.
    run( "open2({id: 'Sales', label: '30', loadCallback: widget, type: 'sales;Sales', saveCallback: widget, path: '/public/sample.xdash'})" );
  }

  @Test
  void openFillsThePanel() {
    assertTrue( page.getElementById( "props-deck-1" ).asNormalizedText().contains( "Refresh period" ) );
    // two adjacent dynamic parameters whose sources are gone
    run( "widget.parameterController.params.push(['city', 'Rome', 'gone'])" );
    // Parameters are now region and year, both static, then product and city, both with the source
    // gone, which is not on offer.
    open2();
    assertEquals( "Sales", value( "propertiesPanelTitle" ) );
    assertEquals( "30", value( "propertiesPanelRefreshPeriod" ) );
    assertEquals( "Sales by region", page.getElementById( "propertiesPanelContent" ).getTextContent() );
    List<String> names = rows( "propertiesPanelParameterAssignmentTable" );
    // Only the two static parameters get rows.
    assertEquals( 2, names.size(), names.toString() );
    assertTrue( names.containsAll( List.of( "region", "year" ) ), names.toString() );
    // the dynamic parameters whose sources are no longer offered are taken off the widget
    assertEquals( 2, ( (Number) run( "widget.parameterController.params.length" ) ).intValue() );
    // window.open reaches the same createPov, with open2's arguments in their order
    run( "widget.properties.content = 'Costs'; saved = {}; open('Costs', '60', widget, 'sales;Sales', widget, '')" );
    assertEquals( "Costs", value( "propertiesPanelTitle" ) );
    assertEquals( "Costs", page.getElementById( "propertiesPanelContent" ).getTextContent() );
    // Each saved row is name, source and value, with an empty source for a static parameter, so
    // region gives region,,East.
    assertEquals( "region,,East|year,,2020", run( "saved.parameters.map(function(r) { return r.join(); }).sort().join('|')" ) );
    // with no type, no dynamic source is on offer
    run( "widget.parameterController.params.push(['product', 'p1', 'sales']); open2({id: 'Sales', label: '30', loadCallback: widget})" );
    // The product row with source sales is dropped as well, bringing the parameters from three
    // back to two.
    assertEquals( 2, rows( "propertiesPanelParameterAssignmentTable" ).size() );
    assertEquals( 2, ( (Number) run( "widget.parameterController.params.length" ) ).intValue() );
  }

  @Test
  void editAndApplySavesIntoTheWidget() throws Exception {
    open2();
    // Disabling apply first proves that typing enables it again.
    run( "$('#propertiesPanelApply').prop('disabled', true)" );
    ( (HtmlTextInput) page.getElementById( "propertiesPanelTitle" ) ).type( " 2024" );
    assertTrue( applyEnabled() );
    ( (HtmlTextInput) page.getElementById( "propertiesPanelRefreshPeriod" ) ).type( "0" );
    click( page.getElementById( "propertiesPanelApply" ) );
    assertEquals( "Sales 2024", run( "widget.properties.title" ) );
    // Typing appends, so 30 followed by 0 becomes 300.
    assertEquals( "300", run( "widget.properties.refreshPeriod" ) );
    assertEquals( "region,,East|year,,2020",
        run( "saved.parameters.map(function(r) { return r.join(); }).sort().join('|')" ) );
  }

  @Test
  void addParametersToTitle() throws Exception {
    open2();
    tab( "Parameters" );
    click( page.getElementById( "addParametersToWidgetTitle" ) );
    String title = value( "propertiesPanelTitle" );
    // The order of the parameters is not fixed, so either order passes.
    assertTrue( title.equals( "Sales {region} & {year}" ) || title.equals( "Sales {year} & {region}" ), title );
  }

  @Test
  void contentLinking() throws Exception {
    // Entries are separated by commas and their fields by semicolons: sales, true, s1 and cost,
    // false.
    run( "setMode('sales;true;s1,cost;false')" );
    // The first cells hold the checkboxes, so their text is empty.
    assertEquals( List.of( "", "" ), rows( "contentLinkingAssignmentTable" ) );
    List<DomNode> boxes = page.getElementById( "contentLinkingAssignmentTable" ).querySelectorAll( "input" );
    // The output's name is in the cell after the one holding the checkbox.
    assertEquals( "sales", boxes.get( 0 ).getParentNode().getParentNode().getNextSibling().getTextContent() );
    assertEquals( "cost", boxes.get( 1 ).getParentNode().getParentNode().getNextSibling().getTextContent() );
    run( "$('#propertiesPanelApply').prop('disabled', true)" );
    tab( "Content Linking" );
    click( boxes.get( 1 ) );
    assertTrue( applyEnabled() );
  }

  @Test
  void applyWarning() throws Exception {
    // Counts the glass pane's shows and hides; the returned id removes the listener later.
    run( "var shown = 0, hidden = 0; var id = addGlassPaneListener2({glassPaneShown: function() { shown++; },"
        + " glassPaneHidden: function() { hidden++; }})" );
    // Selecting another widget brings up the unapplied-changes warning and shows the glass pane
    // once.
    run( "selectWidget('w2')" );
    DomElement dialog = page.querySelector( ".gwt-DialogBox" );
    assertTrue( dialog.getTextContent().contains( "Unapplied changes" ), dialog.asXml() );
    assertEquals( 1, ( (Number) run( "shown" ) ).intValue() );
    clickDialogButton( "Cancel" );
    assertNull( page.querySelector( ".gwt-DialogBox" ) );
    assertEquals( 1, ( (Number) run( "hidden" ) ).intValue() );
    assertFalse( applyEnabled() );
    // After Cancel the requested widget w2 stays stored on the warning dialog.
    assertEquals( "w2", run( "$('#applyWarningDialog').data('pendingChange')" ) );
    // a removed listener hears no more
    run( "removeGlassPaneListener(id); selectWidget('w3')" );
    assertEquals( 1, ( (Number) run( "shown" ) ).intValue() );
  }

  @Test
  void sameNamedValuesMergeAndSplitBack() {
    // Two year rows, a value holding a pipe, a dynamic product from cost and a dynamic city from
    // the source gone.
    run( "widget.parameterController.params = [['year', '2020', null], ['year', '2021', null],"
        + " ['region', 'East|West', null], ['product', 'p1', 'cost'], ['city', 'Rome', 'gone']]" );
    // the type is the escaped list of the dynamic sources on offer: sales and cost
    run( "open2({id: 'Sales', label: '30', loadCallback: widget, type: 'sales%3BSales%2Ccost%3BCost', saveCallback: widget, path: ''})" );
    List<String> names = rows( "propertiesPanelParameterAssignmentTable" );
    // The two year rows merge into one, and city is dropped since gone is not on offer.
    assertEquals( 3, names.size(), names.toString() );
    assertTrue( names.containsAll( List.of( "year", "region", "product" ) ), names.toString() );
    // the save at open splits each merged value back into its rows; a quoted value stays whole
    assertEquals( "product,cost,p1 / region,,East|West / year,,2020 / year,,2021",
        run( "saved.parameters.map(function(r) { return r.join(); }).sort().join(' / ')" ) );
  }

  @Test
  void outputParametersParsedAndSaved() {
    run( "setMode('sales;true;s1,cost;false')" );
    open2();
    // A missing third field takes the name, so cost,false becomes cost,false,cost.
    assertEquals( "sales,true,s1 / cost,false,cost", run( "saved.outputs.map(function(r) { return r.join(); }).join(' / ')" ) );
  }

  @Test
  void knownTypes() {
    assertEquals( Boolean.TRUE, run( "isKnownType('textbox')" ) );
    // Empty, unknown and null types all give false.
    assertEquals( Boolean.FALSE, run( "isKnownType('')" ) );
    assertEquals( Boolean.FALSE, run( "isKnownType('nosuchtype')" ) );
    assertEquals( Boolean.FALSE, run( "isKnownType(null)" ) );
  }
}
