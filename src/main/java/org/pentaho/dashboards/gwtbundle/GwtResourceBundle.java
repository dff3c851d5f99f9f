package org.pentaho.dashboards.gwtbundle;

import com.google.gwt.core.client.JavaScriptObject;

import java.io.Serializable;

import org.pentaho.gwt.widgets.client.utils.i18n.IResourceBundleLoadCallback;
import org.pentaho.gwt.widgets.client.utils.i18n.ResourceBundle;

/**
 * Exposes a ResourceBundle to page JavaScript as an object with getString, getStringWithDefault
 * and getFormattedString, each calling back into the matching Java method.
 */
public class GwtResourceBundle implements Serializable {

  private static final long serialVersionUID = -4103795692524312729L;

  private ResourceBundle resourceBundle;

  public GwtResourceBundle(final String path, final String filename, final JavaScriptObject jso) {
    // jso.data is written only from this load callback, so it stays unset until the bundle reports
    // that it has loaded.
    resourceBundle = new ResourceBundle(path, filename, true, new IResourceBundleLoadCallback() {
      public void bundleLoaded(String s) {
        exposeView(jso);
      }
    });
    // The wrappers built by wrapAccessors(JavaScriptObject) call through this.self, so they work
    // only when called as methods of the view, as in view.getString("key").
    wrapAccessors(createView());
  }

  // Called once the bundle has loaded: exposes the bundle accessors on the given object
  private native void exposeView(JavaScriptObject jso) /*-{
        this.@org.pentaho.dashboards.gwtbundle.GwtResourceBundle::wrapAccessors(Lcom/google/gwt/core/client/JavaScriptObject;)(jso.data = this.@org.pentaho.dashboards.gwtbundle.GwtResourceBundle::createView()());
    }-*/;

  // Builds the JavaScript view of this bundle
  public native JavaScriptObject createView() /*-{
        return {self: this, getString: this.@org.pentaho.dashboards.gwtbundle.GwtResourceBundle::get(Ljava/lang/String;), getStringWithDefault: this.@org.pentaho.dashboards.gwtbundle.GwtResourceBundle::getStringWithDefault(Ljava/lang/String;Ljava/lang/String;), getFormattedString: this.@org.pentaho.dashboards.gwtbundle.GwtResourceBundle::getFormattedString(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;)};
    }-*/;

  // Wraps the accessors of the given JavaScript view so they call back into Java
  public native void wrapAccessors(JavaScriptObject jso) /*-{
        jso.getString = $entry(function (key) {
          return this.self.@org.pentaho.dashboards.gwtbundle.GwtResourceBundle::get(Ljava/lang/String;)(key);
        });
        jso.getStringWithDefault = $entry(function (key, defaultValue) {
          return this.self.@org.pentaho.dashboards.gwtbundle.GwtResourceBundle::getStringWithDefault(Ljava/lang/String;Ljava/lang/String;)(key, defaultValue);
        });
        jso.getFormattedString = $entry(function (key, defaultValue, strArr) {
          return this.self.@org.pentaho.dashboards.gwtbundle.GwtResourceBundle::getFormattedString(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;)(key, defaultValue, strArr);
        });
    }-*/;

  public String get(String key) {
    return resourceBundle.getString(key);
  }

  public String getStringWithDefault(String key, String defaultValue) {
    return resourceBundle.getString(key, defaultValue);
  }

  public String getFormattedString(String key, String defaultValue, String... dataArray) {
    return resourceBundle.getString(key, defaultValue, dataArray);
  }

}
