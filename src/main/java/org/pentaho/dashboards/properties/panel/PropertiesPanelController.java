/*
 * Drives the widget properties dialog by binding a PropertiesPanelModel to XUL controls and
 * relaying saves to registered callbacks. The binding factory and the XUL document must both be
 * set before initialize runs, because bindControls looks up every control and creates
 * bidirectional bindings at that point. Edits to the title or refresh textboxes enable the Apply
 * button through jQuery. The apply-warning dialog keeps a pending-change string in jQuery data,
 * and save hands the model's current lists to each listener.
 */
package org.pentaho.dashboards.properties.panel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.pentaho.dashboards.bridge.Parameter;
import org.pentaho.ui.xul.binding.Binding;
import org.pentaho.ui.xul.binding.BindingFactory;
import org.pentaho.ui.xul.components.XulButton;
import org.pentaho.ui.xul.components.XulImage;
import org.pentaho.ui.xul.components.XulLabel;
import org.pentaho.ui.xul.components.XulTextbox;
import org.pentaho.ui.xul.containers.XulDialog;
import org.pentaho.ui.xul.containers.XulTabbox;
import org.pentaho.ui.xul.containers.XulTree;
import org.pentaho.ui.xul.impl.AbstractXulEventHandler;
import org.pentaho.ui.xul.stereotype.Bindable;

public class PropertiesPanelController extends AbstractXulEventHandler
  implements
    Serializable {

  private static final long serialVersionUID = 143419699646700757L;

  private BindingFactory bindingFactory;
  /**
   * Created eagerly, so loaders can fill it before initialize binds it to the controls.
   */
  private PropertiesPanelModel model = new PropertiesPanelModel();

  private XulTree parameterTable;
  private XulTree outputTable;
  private XulTabbox tabbox;

  private XulTextbox titleBox;
  private XulTextbox refreshPeriodBox;
  private XulButton addParametersButton;
  private XulLabel contentLabel;
  private XulImage iconImage;
  /**
   * Set by showApplyWarning and written back into the dialog's jQuery data by confirmApply and
   * cancelApplyWarning.
   */
  private String pendingChange;
  /**
   * Kept so that fireOutputChanged can push the model's output list to the table after an in-place
   * edit that no setter reports.
   */
  private Binding outputBinding;

  private List<PropertiesPanelCallback> saveListeners = new ArrayList<PropertiesPanelCallback>();

  @Bindable
  public void initialize() {
    bindControls();
  }

  public void setBindingFactory( BindingFactory bindingFactory ) {
    this.bindingFactory = bindingFactory;
  }

  public String getName() {
    return "propertiesPanelController";
  }

  public PropertiesPanelModel getModel() {
    return model;
  }

  protected void bindControls() {
    parameterTable = (XulTree) document.getElementById( "propertiesPanelParameterAssignmentTable" );
    outputTable = (XulTree) document.getElementById( "contentLinkingAssignmentTable" );
    tabbox = (XulTabbox) document.getElementById( "tabbox" );
    titleBox = (XulTextbox) document.getElementById( "propertiesPanelTitle" );
    refreshPeriodBox = (XulTextbox) document.getElementById( "propertiesPanelRefreshPeriod" );
    addParametersButton = (XulButton) document.getElementById( "addParametersToWidgetTitle" );
    contentLabel = (XulLabel) document.getElementById( "propertiesPanelContent" );
    iconImage = (XulImage) document.getElementById( "propertiesPanelIcon" );

    // Set before any binding is created, so every binding below syncs both ways.
    bindingFactory.setBindingType( Binding.Type.BI_DIRECTIONAL );

    bindingFactory.createBinding( model, "parameterAssignments", parameterTable, "elements" );

    bindingFactory.createBinding( model, "title", titleBox, "value" );
    bindingFactory.createBinding( model, "refreshPeriod", refreshPeriodBox, "value" );
    bindingFactory.createBinding( model, "content", contentLabel, "value" );

    bindingFactory.createBinding( model, "iconImgSrc", iconImage, "src" );
    bindingFactory.createBinding( model, "details", contentLabel, "tooltiptext" );

    outputBinding =
      bindingFactory.createBinding( model, "outputParameterAssignments", outputTable, "elements" );

    // Only textbox changes to "value" enable Apply; the other bindings never trigger it.
    titleBox.addPropertyChangeListener( new ValueChangeListener() );
    refreshPeriodBox.addPropertyChangeListener( new ValueChangeListener() );

    // Sets the button for the list loaded before binding; the listener added next handles later
    // replacements of the whole list.
    refreshAddButton();
    model.addPropertyChangeListener( "parameterAssignments", new ParameterAssignmentsListener() );
  }

  public void addSaveListener( PropertiesPanelCallback saveListener ) {
    saveListeners.add( saveListener );
  }

  public void removeSaveListener( PropertiesPanelCallback saveListener ) {
    saveListeners.remove( saveListener );
  }

  /**
   * Listeners run in registration order and receive the model's own list objects, not copies.
   */
  protected void fireSave() {
    for ( PropertiesPanelCallback saveListener : saveListeners ) {
      saveListener.save( model.getTitle(), model.getRefreshPeriod(), model.getParameterAssignments(), model
        .getOutputParameterAssignments() );
    }
  }

  @Bindable
  public void save() {
    fireSave();
  }

  /**
   * Saves, then hides the warning dialog and disables Apply, then stores the pending change in the
   * dialog's data again.
   */
  @Bindable
  public void confirmApply() {
    save();
    cancelApplyWarning();
    setPendingChange( pendingChange );
  }

  /**
   * Add all parameter names in braces connected by ampersands to title.
   */
  @Bindable
  public void updateTitleFromParameters() {
    // Example: title "Sales" with parameters region and year becomes "Sales {region} & {year}".
    // With no parameters the title is unchanged, and each call appends the text again.
    String title = model.getTitle();
    String parmtext = "";
    for ( Parameter parm : model.getParameterAssignments() ) {
      if ( parmtext.length() > 0 ) {
        parmtext += " & ";
      }
      parmtext += "{" + parm.getName() + "}";
    }
    if ( parmtext.length() > 0 ) {
      model.setTitle( title + " " + parmtext );
    }
  }

  public void clearSaveListeners() {
    saveListeners.clear();
  }

  public void selectTab( int index ) {
    tabbox.setSelectedIndex( index );
  }

  /**
   * The pending change is only stored here; it is written to the dialog's data when the dialog is
   * confirmed or cancelled.
   */
  public void showApplyWarning( String pendingChange ) {
    this.pendingChange = pendingChange;
    ( (XulDialog) document.getElementById( "applyWarningDialog" ) ).show();
  }

  @Bindable
  public void cancelApplyWarning() {
    ( (XulDialog) document.getElementById( "applyWarningDialog" ) ).hide();
    setApplyEnabled( false );
    setPendingChange( pendingChange );
  }

  @Bindable
  public void fireOutputChanged() {
    // Exceptions from the refresh are swallowed, so a failed table update leaves the dialog
    // working.
    try {
      outputBinding.fireSourceChanged();
    } catch ( Exception e ) {
      // Do nothing
    }
  }

  public native void setPendingChange( String pendingChange )
    /*-{
     $wnd.$('#applyWarningDialog').data('pendingChange',pendingChange);
     }-*/;

  public native void setApplyEnabled( boolean enabled )
    /*-{
     $wnd.$('#propertiesPanelApply').prop('disabled', !enabled);
     }-*/;

  /**
   * Enables Apply on a textbox "value" change and ignores other properties and null names.
   */
  private class ValueChangeListener implements PropertyChangeListener {

    public void propertyChange( PropertyChangeEvent evt ) {
      String property = evt.getPropertyName();
      if ( property == null || !property.equals( "value" ) ) {
        return;
      }
      setApplyEnabled( true );
    }

    public native void setApplyEnabled( boolean enabled )
      /*-{
       $wnd.$('#propertiesPanelApply').prop('disabled', !enabled);
       }-*/;
  }

  private void refreshAddButton() {
    updateAddButton( model.getParameterAssignments() );
  }

  private void updateAddButton( List<Parameter> parameterAssignments ) {
    // The button is disabled exactly when there are no parameter assignments to add to the title.
    addParametersButton.setDisabled( parameterAssignments.isEmpty() );
  }

  /**
   * Fires only when setParameterAssignments replaces the list; adding to or removing from the
   * current list does not update the button.
   */
  private class ParameterAssignmentsListener implements PropertyChangeListener {

    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
      if ( "parameterAssignments".equals( evt.getPropertyName() ) ) {
        // The cast relies on the event's new value being a List<Parameter>, which is what
        // setParameterAssignments passes.
        updateAddButton( (List<Parameter>) evt.getNewValue() );
      }
    }
  }
}
