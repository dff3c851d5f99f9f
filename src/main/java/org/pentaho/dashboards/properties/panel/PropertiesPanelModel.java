/*
 * Holds the state shown in the widget properties dialog, each bindable field with a getter and
 * setter. Setters store the new value and fire a property change carrying the old and new values,
 * which XUL bindings and the controller's listeners use to stay in sync. The mapper fills the
 * model from a widget, and the controller reads it back on save.
 */
package org.pentaho.dashboards.properties.panel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.pentaho.dashboards.bridge.Parameter;
import org.pentaho.ui.xul.XulEventSourceAdapter;
import org.pentaho.ui.xul.stereotype.Bindable;

public class PropertiesPanelModel extends XulEventSourceAdapter implements Serializable {
  private static final long serialVersionUID = -1371415230824691843L;

  private static final String REFRESH_PERIOD_KEY = "refreshPeriod";

  /**
   * Starts as "" and setTitle maps null to "", so getTitle returns null only if a subclass changes
   * it.
   */
  private String title = "";
  /**
   * The getters return these list objects themselves, so callers that change them edit the model
   * without any event.
   */
  private List<Parameter> parameterAssignments = new ArrayList<Parameter>();
  private List<OutputParameterAssignment> outputParameterAssignments = new ArrayList<OutputParameterAssignment>();
  private String type;
  private String iconImgSrc;
  private String details;

  private String content;
  /**
   * A string with no parsing or range check; "0" is the value before loading.
   */
  private String refreshPeriod = "0";
  /**
   * Set from the widget in loadModel and used by the mapper as the visibility of output rows;
   * setEnabled fires no event.
   */
  private boolean enabled;

  public PropertiesPanelModel() {
  }

  @Bindable
  public List<Parameter> getParameterAssignments() {
    return parameterAssignments;
  }

  @Bindable
  public List<OutputParameterAssignment> getOutputParameterAssignments() {
    return outputParameterAssignments;
  }

  @Bindable
  public void setParameterAssignments( List<Parameter> parameterAssignments ) {
    List<Parameter> oldVal = this.parameterAssignments;
    // Fires even when the same list is passed again, because the event carries both references.
    this.parameterAssignments = parameterAssignments;
    firePropertyChange( "parameterAssignments", oldVal, this.parameterAssignments );
  }

  @Bindable
  public void setOutputParameterAssignments( List<OutputParameterAssignment> outputParameterAssignments ) {
    List<OutputParameterAssignment> oldVal = this.outputParameterAssignments;
    this.outputParameterAssignments = outputParameterAssignments;
    firePropertyChange( "outputParameterAssignments", oldVal, this.outputParameterAssignments );
  }

  @Bindable
  public String getTitle() {
    return title;
  }

  @Bindable
  public void setTitle( String title ) {
    String oldVal = this.title;
    this.title = ( title == null ) ? "" : title;
    firePropertyChange( "title", oldVal, this.title );
  }

  @Bindable
  public String getType() {
    return type;
  }

  @Bindable
  public void setType( String type ) {
    String oldVal = this.type;
    this.type = type;
    firePropertyChange( "type", oldVal, this.type );
  }

  @Bindable
  public String getContent() {
    return content;
  }

  @Bindable
  public void setContent( String content ) {
    String oldVal = this.content;
    this.content = content;
    firePropertyChange( "content", oldVal, this.content );
  }

  @Bindable
  public String getIconImgSrc() {
    return iconImgSrc;
  }

  @Bindable
  public void setIconImgSrc( String iconImgSrc ) {
    String oldVal = this.iconImgSrc;
    this.iconImgSrc = iconImgSrc;
    firePropertyChange( "iconImgSrc", oldVal, this.iconImgSrc );

  }

  public String toString() {
    StringBuilder sb = new StringBuilder( "PropertiesPanelModel[" );
    sb.append( "type=" ).append( this.type ).append( ",title=" ).append( this.title );
    sb.append( ",content=" ).append( this.content );
    sb.append( ",parameterAssignments=" ).append( this.parameterAssignments ).append( "]" );
    return sb.toString();
  }

  @Bindable
  public void setDetails( String tooltip ) {
    String oldVal = this.details;
    // Null becomes "", but details stays null until setDetails is first called.
    this.details = ( tooltip == null ) ? "" : tooltip;
    firePropertyChange( "details", oldVal, this.details );
  }

  @Bindable
  public String getDetails() {
    return details;
  }

  @Bindable
  public String getRefreshPeriod() {
    return refreshPeriod;
  }

  @Bindable
  public void setRefreshPeriod( String refreshPeriod ) {
    String oldVal = this.refreshPeriod;
    this.refreshPeriod = refreshPeriod;
    firePropertyChange( "refreshPeriod", oldVal, this.refreshPeriod );
  }

  @Bindable
  public boolean isEnabled() {
    return enabled;
  }

  @Bindable
  public void setEnabled( final boolean enabled ) {
    this.enabled = enabled;
  }
}
