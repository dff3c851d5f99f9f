/*
 * Holds one row of the content-linking output table: a name, an id, an optional value and two
 * flags, enabled and visible. The object is a XUL event source, and its bindable setters fire
 * property changes so that bound tree cells and listeners see edits.
 * PropertiesPanelMapper.loadOutputParameters builds rows from name;enabled;id strings, and
 * toOutputRows turns them back into rows on save.
 */
package org.pentaho.dashboards.properties.panel;

import java.io.Serializable;

import org.pentaho.ui.xul.XulEventSourceAdapter;
import org.pentaho.ui.xul.stereotype.Bindable;

public class OutputParameterAssignment extends XulEventSourceAdapter implements Serializable{

  private static final long serialVersionUID = -2587864549169681502L;

  private boolean enabled;
  private String id;
  private String name;
  private String value;
  /**
   * Starts true, so rows built by constructors without a visible argument are shown.
   */
  private boolean visible = true;

  public OutputParameterAssignment(){

  }

  /**
   * Leaves enabled false and id null; only name and value are set.
   */
  public OutputParameterAssignment(String name, String value){
    this.name = name;
    this.value = value;
  }

  /**
   * Leaves visible at its default of true and value at null.
   */
  public OutputParameterAssignment(final String name, final boolean enabled, final String id){
    this.name = name;
    this.enabled = enabled;
    this.id = id;
  }

  /**
   * The mapper passes the model's enabled flag as visible here.
   */
  public OutputParameterAssignment( final String name, final boolean enabled, final String id, final boolean visible){
    this.name = name;
    this.enabled = enabled;
    this.id = id;
    this.visible = visible;
  }

  public OutputParameterAssignment(final String name, final boolean enabled){
    // if no IDs are given we use the name as the ID
    this(name,enabled, name);
  }

  @Bindable
  public String getName(){
    return this.name;
  }
  
  @Bindable
  public void setName(final String name){
    final String oldVal = this.name;
    this.name = name;
    this.firePropertyChange("name", oldVal, this.name);
  }
  
  @Bindable
  public String getValue() {
    return this.value;
  }
  
  @Bindable
  public void setValue(final String value) {
    final String oldVal = this.value;
    this.value = value;
    this.firePropertyChange("value", oldVal, this.value);
  }

  @Bindable
  public void setEnabled(final boolean enabled){
    final boolean oldVal = this.enabled;
    this.enabled = enabled;
    this.firePropertyChange("enabled", oldVal, this.enabled);
  }
  
  @Bindable
  public boolean isEnabled(){
    return this.enabled;
  }

  @Bindable
  public String getId() {
    return id;
  }
  
  @Bindable
  public void setId(final String id){
    final String oldVal = this.id;
    this.id = id;
    this.firePropertyChange("id", oldVal, this.id);
  }

  @Bindable
  public boolean isVisible() {
    return visible;
  }

  /**
   * Assigns the flag without firing a property change.
   */
  @Bindable
  public void setVisible(final boolean visible) {
    this.visible = visible;
  }
}
