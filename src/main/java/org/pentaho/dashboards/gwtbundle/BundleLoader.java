/*
 * Gives native JavaScript a static hook that builds a GwtResourceBundle for a bundle path, file
 * name and target object, then returns that bundle's JavaScript view.
 */
package org.pentaho.dashboards.gwtbundle;

import com.google.gwt.core.client.JavaScriptObject;

import java.io.Serializable;

public class BundleLoader implements Serializable {

  private static final long serialVersionUID = -3638604282202863826L;

  // Only called from native JavaScript
  private static JavaScriptObject createBundleData(String path, String filename, JavaScriptObject jso) {
    return new GwtResourceBundle(path, filename, jso).createView();
  }

}
