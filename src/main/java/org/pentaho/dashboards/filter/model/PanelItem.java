/*
 * Base overlay for entries held in a FilterPanel, exposing the name, label, type and mode
 * properties of the underlying object. FilterPanel finds, orders and removes items by getName, so
 * the name must be set before an item is looked up or removed.
 */
package org.pentaho.dashboards.filter.model;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;

public class PanelItem extends JavaScriptObject {
  
  private static final long serialVersionUID = 2318042521398762831L;

  protected PanelItem(){}
  
  // XUL Component Attributes
  public final native String getName()/*-{return this['name']}-*/;
  
  public final native void setName(String name)/*-{
  this['name']=name;
  }-*/;
  
  public final native String getLabel()/*-{
  return this['label'];
  }-*/;
  
  public final native void setLabel(String label)/*-{
  this['label']=label;
  }-*/;
  
  public final native String getType()/*-{return this['type']}-*/;
  
  public final native void setType(String type)/*-{
  this['type']=type;
  }-*/;
  
  public final native String getMode()/*-{
    return this.mode;
  }-*/;
  
  public final native void setMode(String mode)/*-{
    this.mode = mode;
  }-*/;
 
  /**
   * Returns the options property itself, not a copy, so changes made through the result alter the
   * item.
   */
  public final native JsArray<JsArrayString> getOptions()/*-{
    return this.options;
  }-*/;
  
}
