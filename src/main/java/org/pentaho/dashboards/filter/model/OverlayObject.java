/*
 * Empty base overlay type for plain JavaScript objects; FlagObject extends it.
 */
package org.pentaho.dashboards.filter.model;

import com.google.gwt.core.client.JavaScriptObject;

public class OverlayObject extends JavaScriptObject {
  private static final long serialVersionUID = -7698968159995183338L;

  protected OverlayObject(){
    
  }
}
