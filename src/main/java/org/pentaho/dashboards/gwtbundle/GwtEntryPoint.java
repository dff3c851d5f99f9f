package org.pentaho.dashboards.gwtbundle;

import com.google.gwt.core.client.EntryPoint;

import java.io.Serializable;

public class GwtEntryPoint implements EntryPoint, Serializable {

  private static final long serialVersionUID = -5159984760047600297L;

  /**
   * Existing pentaho and pentaho.i18n objects are kept, so members set by other scripts survive
   * and only get is replaced. An object cached under layer + path + "/" + filename wins, but
   * createBundleData still runs first.
   */
  public void onModuleLoad() {
    publishBundleLoader();
  }

  // Publishes the bundle loader to the host page as pentaho.i18n.get
  private native void publishBundleLoader() /*-{
        $wnd.pentaho = $wnd.pentaho || {};
        $wnd.pentaho.i18n = $wnd.pentaho.i18n || {};
        $wnd.pentaho.i18n.get = $entry(function (layer, path, filename, noMessageFormat) {
          var bundle = {};
          var fullPath = layer + path + "/" + filename;
          @org.pentaho.dashboards.gwtbundle.BundleLoader::createBundleData(Ljava/lang/String;Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;)(layer + path, filename, bundle);
          if ($wnd.pentaho.i18n.cache instanceof Object && $wnd.pentaho.i18n.cache[fullPath] instanceof Object)
            return $wnd.pentaho.i18n.cache[fullPath];
          else
            return bundle.data;
        });
    }-*/;

}
