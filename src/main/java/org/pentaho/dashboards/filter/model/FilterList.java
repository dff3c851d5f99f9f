/*
 * Overlay over a JavaScript array of KeyValue entries, which create starts empty. add appends at
 * the current length and returns the entry it stored, and get reads by position with no bounds
 * check.
 */
package org.pentaho.dashboards.filter.model;

import com.google.gwt.core.client.JavaScriptObject;

public class FilterList extends JavaScriptObject {
  
  private static final long serialVersionUID = -5192043047410535668L;

  public static final native FilterList create()/*-{
    return [];
  }-*/;
  
  protected FilterList(){ }
  
  public final native int size()/*-{
    return this.length;
  }-*/;
  
  public final native KeyValue get(int idx)/*-{
    return this[idx];
  }-*/;
  
  public final native KeyValue add(KeyValue toAdd)/*-{
    return this[this.length] = toAdd;
  }-*/;

}
