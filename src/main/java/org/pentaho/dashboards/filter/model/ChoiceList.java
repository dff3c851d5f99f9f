/*
 * Overlay over a JavaScript array of Choice objects. add writes at index length, so each call
 * appends one entry and size grows by one.
 */
package org.pentaho.dashboards.filter.model;

import com.google.gwt.core.client.JavaScriptObject;

public class ChoiceList extends JavaScriptObject {
  private static final long serialVersionUID = -2098156656472753789L;

  protected ChoiceList(){}
  
  public final native int size()/*-{
    return this.length;
  }-*/;
  public final native Choice get(int idx)/*-{
    return this[idx];
  }-*/;
  public final native void add(Choice choice)/*-{
    this[this.length]=choice;
  }-*/;
  
}
