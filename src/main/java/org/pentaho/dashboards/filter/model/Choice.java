/*
 * Overlay type over a plain JavaScript object with key and value string fields. create starts both
 * fields as empty strings, of fills them from its arguments, and the accessors read and write
 * those fields directly.
 */
package org.pentaho.dashboards.filter.model;

import com.google.gwt.core.client.JavaScriptObject;

public class Choice extends JavaScriptObject {
  private static final long serialVersionUID = 7427575669554997222L; 

  public static final native Choice create()/*-{
    return {key:'',value:''};
  }-*/;
  
  public static final native Choice of(String key, String value)/*-{
    return {key:key,value:value};
  }-*/;
  
  protected Choice(){}
  public final native String getKey()/*-{return this.key;}-*/;
  public final native void setKey(String s)/*-{this.key=s;}-*/;
  
  public final native String getValue()/*-{return this.value;}-*/;
  public final native void setValue(String s)/*-{this.value=s;}-*/;
}
