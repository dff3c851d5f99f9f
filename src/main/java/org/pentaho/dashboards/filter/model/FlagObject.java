/*
 * Overlay whose isActive reports whether the active property is truthy, and false when that
 * property is missing.
 */
package org.pentaho.dashboards.filter.model;

public class FlagObject extends OverlayObject {
  private static final long serialVersionUID = -8732390851082870537L;

  protected FlagObject(){}
  
  public final native boolean isActive()/*-{
    return !!this['active'];
  }-*/;
}
