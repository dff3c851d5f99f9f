/*
 * Overlay over a plain object with key and value fields; this is the entry type that FilterList
 * stores. create gives both fields empty strings, of sets them from its arguments, and the getters
 * and setters read and write the fields unchanged.
 */
package org.pentaho.dashboards.filter.model;

import com.google.gwt.core.client.JavaScriptObject;

public class KeyValue extends JavaScriptObject {
  
  private static final long serialVersionUID = 6092927168118242215L;

  public static final native KeyValue create()/*-{
    return {key:'',value:''};
  }-*/;
  
  public static final native KeyValue of(String key, String value)/*-{
    return {key:key,value:value};
  }-*/;
  
  protected KeyValue(){}
  
  public final native String getKey()/*-{
    return this.key;
  }-*/;
  
  public final native void setKey(String k)/*-{
    this.key = k;
  }-*/;
  
  public final native String getValue()/*-{
    return this.value;
  }-*/;
  
  public final native void setValue(String v)/*-{
    this.value = v;
  }-*/;
  
}
