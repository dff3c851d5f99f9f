/*
 * Overlay on a script object, such as a redo function's result, exposing its id and type strings.
 */
package org.pentaho.dashboards.bridge.model;

import com.google.gwt.core.client.JavaScriptObject;

public class ComponentIdentity extends JavaScriptObject
{
  protected ComponentIdentity()
  {
  }

  public final native String getId() /*-{
    return this.id;
  }-*/;

  public final native String getType() /*-{
    return this.type;
  }-*/;
}
