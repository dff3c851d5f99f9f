// Stand-in for the widget library's IResourceBundleLoadCallback: told when a ResourceBundle has loaded.
package org.pentaho.gwt.widgets.client.utils.i18n;

public interface IResourceBundleLoadCallback {

  void bundleLoaded(String bundleName);
}
