/*
 * Base overlay for JavaScript objects that carry a name property, which getName returns as it is;
 * FilterSet builds on it.
 */
package org.pentaho.dashboards.filter.model;

import com.google.gwt.core.client.JavaScriptObject;

import java.io.Serializable;

public class NamedItem extends JavaScriptObject implements Serializable {

  private static final long serialVersionUID = 2380793006805193995L; 
  
  protected NamedItem(){}
  
  public final native String getName()/*-{
    return this.name;
  }-*/;
  
}
