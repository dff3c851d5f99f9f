// Stand-in for the widget library's GlassPaneNativeListener: a page-script listener object, told
// through its functions glassPaneShown() and glassPaneHidden().
package org.pentaho.gwt.widgets.client.dialogs;

import com.google.gwt.core.client.JavaScriptObject;

public class GlassPaneNativeListener {

  private final JavaScriptObject listener;

  public GlassPaneNativeListener(JavaScriptObject listener) {
    this.listener = listener;
  }

  void shown() {
    call(listener, "glassPaneShown"); //$NON-NLS-1$
  }

  void hidden() {
    call(listener, "glassPaneHidden"); //$NON-NLS-1$
  }

  private static native void call(JavaScriptObject listener, String name) /*-{
    if (listener[name]) {
      listener[name]();
    }
  }-*/;
}
