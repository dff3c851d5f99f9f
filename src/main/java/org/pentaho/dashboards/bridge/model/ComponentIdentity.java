package org.pentaho.dashboards.bridge.model;

import com.google.gwt.core.client.JavaScriptObject;

import java.io.Serializable;

/**
 * Read-only overlay on a script object; only id and type are exposed.
 */
public class ComponentIdentity extends JavaScriptObject
  implements Serializable
{
  protected ComponentIdentity()
  {
  }

  public final native String getId();

  public final native String getType();
}
