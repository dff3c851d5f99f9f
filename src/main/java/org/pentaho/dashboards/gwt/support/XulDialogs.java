/*
 * A GWT entry point that exposes XUL-based message, prompt, confirm and error dialogs to page
 * JavaScript as functions on the window object. onModuleLoad publishes those functions and starts
 * an asynchronous load of dialogs.xul. When the load finishes, xulLoaded stores the DOM container
 * and the error dialog in static fields. Every show method reads those statics and throws
 * IllegalStateException until xulLoaded has run, so page scripts must not call the window
 * functions before then. Prompt and confirm results go back to a JavaScript callback object
 * through its onAccept and onError properties, which are cleared after each use.
 */
package org.pentaho.dashboards.gwt.support;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.DOM;

import java.io.Serializable;

import org.pentaho.gwt.widgets.client.utils.i18n.IResourceBundleLoadCallback;
import org.pentaho.gwt.widgets.client.utils.i18n.ResourceBundle;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.components.XulConfirmBox;
import org.pentaho.ui.xul.components.XulLabel;
import org.pentaho.ui.xul.components.XulMessageBox;
import org.pentaho.ui.xul.components.XulPromptBox;
import org.pentaho.ui.xul.containers.XulDialog;
import org.pentaho.ui.xul.gwt.GwtXulDomContainer;
import org.pentaho.ui.xul.gwt.GwtXulRunner;
import org.pentaho.ui.xul.gwt.util.AsyncXulLoader;
import org.pentaho.ui.xul.gwt.util.IXulLoaderCallback;
import org.pentaho.ui.xul.stereotype.Bindable;
import org.pentaho.ui.xul.util.XulDialogCallback;

public class XulDialogs implements EntryPoint, Serializable, IResourceBundleLoadCallback, IXulLoaderCallback {

  private static final long serialVersionUID = -2103871925763763355L;

  /**
   * Stays null until xulLoaded runs, and the null checks in the show methods depend on that; every
   * dialog is created from this container's document.
   */
  private static GwtXulDomContainer xulContainer;

  /**
   * The single shared error dialog, found by the id errorDialog once the XUL has loaded.
   */
  private static XulDialog errorDialog;
  private static ResourceBundle resourceBundle;

  /**
   * Defines window.showMessageBox, window.showPromptBox and window.showConfirmBox, each forwarding
   * its JavaScript arguments unchanged to the static Java method of the same name.
   */
  public native void exportFunctions() /*-{

    $wnd.showMessageBox = function(msg, title) {
      $entry(@org.pentaho.dashboards.gwt.support.XulDialogs::showMessageBox(Ljava/lang/String;Ljava/lang/String;))(msg, title);
    }
    $wnd.showPromptBox = function(callback, msg, title, acceptLabel, cancelLabel, defaultValue) {
      @org.pentaho.dashboards.gwt.support.XulDialogs::showPromptBox(Lcom/google/gwt/core/client/JavaScriptObject;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)(callback, msg, title, acceptLabel, cancelLabel, defaultValue);
    }
    $wnd.showConfirmBox = function(callback, msg, title, acceptLabel, cancelLabel) {
      @org.pentaho.dashboards.gwt.support.XulDialogs::showConfirmBox(Lcom/google/gwt/core/client/JavaScriptObject;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)(callback, msg, title, acceptLabel, cancelLabel);
    }
    }-*/;

  /**
   * Publishes showError, for the module object created in onModuleLoad.
   */
  public native void exportFunctions(XulDialogs dialogs) /*-{
    $wnd.showError = function(error) {
      $entry(@org.pentaho.dashboards.gwt.support.XulDialogs::showError(Ljava/lang/String;))(error);
    }
    }-*/;

  public void onModuleLoad() {
    exportFunctions();
    exportFunctions(this);
    try {
      // The loader later calls xulLoaded on this instance. An exception while starting the load is
      // only printed, so the module keeps loading without working dialogs.
      AsyncXulLoader.loadXulFromUrl(GWT.getModuleBaseURL() + //$NON-NLS-1$
          "dialogs.xul", GWT.getModuleBaseURL() + "messages/dashboards", this); //$NON-NLS-1$
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The bundle base is the static-files base, then one directory up, then
    // dashboarddesigner/messages/.
    String bundle = GWT.getModuleBaseForStaticFiles() + "../dashboarddesigner/messages/"; //$NON-NLS-1$
    this.resourceBundle = new ResourceBundle(bundle, "dashboards", true, null); //$NON-NLS-1$
    // Called directly rather than from a loader callback, so the filter-panel title is set as soon
    // as the module loads.
    bundleLoaded("dashboards"); //$NON-NLS-1$
  }

  public void xulLoaded(GwtXulRunner runner) {
    // Uses the first DOM container the runner reports, which is where dialogs.xul was loaded.
    xulContainer = (GwtXulDomContainer) runner.getXulDomContainers().get(0);
    errorDialog = (XulDialog) xulContainer.getDocumentRoot().getElementById("errorDialog"); //$NON-NLS-1$
  }

  public void overlayLoaded() {
  }

  public void overlayRemoved() {
  }

  /**
   * Puts the message into the errorLabel element inside the error dialog and then shows that
   * dialog.
   */
  @Bindable
  public static void showError(final String message) {
    if (errorDialog == null) {
      throw new IllegalStateException("Error dialog has not been loaded yet"); //$NON-NLS-1$
    }
    ((XulLabel) errorDialog.getElementById("errorLabel")).setValue(message); //$NON-NLS-1$
    errorDialog.show();
  }

  /**
   * Hides the shared error dialog after the same loaded check as showError.
   */
  @Bindable
  public static void hideError(final String message) {
    if (errorDialog == null) {
      throw new IllegalStateException("Error dialog has not been loaded yet"); //$NON-NLS-1$
    }
    errorDialog.hide();
  }

  /**
   * Calls onAccept with the callback object as this and the dialog value as its argument, then
   * clears onAccept and onError so the object fires at most once.
   */
  private static native void invokeAccept(JavaScriptObject callback, Object args) /*-{
    if (callback.onAccept) {
      $entry(callback.onAccept).call(callback, args);
    }
    callback.onAccept = undefined;
    callback.onError = undefined;
    }-*/;

  private static native void releaseCallback(JavaScriptObject callback) /*-{
    if (callback.onAccept) {
      $entry(callback.onAccept).call(callback);
    }
    $wnd.console.log("releasing"); //$NON-NLS-1$
    callback.onAccept = undefined;
    callback.onError = undefined;
    }-*/;

  /**
   * Calls onError with the error text if it is set, then clears both handlers in the same way as
   * invokeAccept.
   */
  private static native void invokeError(JavaScriptObject callback, String error) /*-{
    if (callback.onError) {
      $wnd.console.log("invoke error"); //$NON-NLS-1$
      $entry(callback.onError).call(callback, error);
    }
    callback.onAccept = undefined;
    callback.onError = undefined;
    }-*/;

  /**
   * Each call builds a new confirmbox element, so separate calls never share dialog state.
   */
  public static void showConfirmBox(final JavaScriptObject callback, final String message, final String title,
      final String acceptLabel, final String cancelLabel) throws XulException {
    if (xulContainer == null) {
      throw new IllegalStateException("Xul hasn't been loaded, can't show dialog"); //$NON-NLS-1$
    }
    XulConfirmBox dialog = (XulConfirmBox) xulContainer.getDocumentRoot().createElement("confirmbox"); //$NON-NLS-1$
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setAcceptLabel(acceptLabel);
    dialog.setCancelLabel(cancelLabel);

    // The callback only reports acceptance and errors. Closing with any status other than ACCEPT
    // never reaches the JavaScript object.
    dialog.addDialogCallback(new XulDialogCallback<Object>() {

      public void handleClose(XulComponent component, Status status, String value) {
        if (status == Status.ACCEPT) {
          invokeAccept(callback, value);
        }
      }

      public void onError(XulComponent component, Throwable err) {
        invokeError(callback, err.getMessage());
      }

      // The generic close event is cast to String and routed through handleClose, so both close
      // paths behave the same.
      public void onClose(XulComponent component, Status status, Object value) {
        handleClose(component, status, (String) value);
      }

    });

    dialog.open();
  }

  public static void showPromptBox(final JavaScriptObject callback, final String message, final String title,
      final String acceptLabel, final String cancelLabel, String defaultValue) throws XulException {
    if (xulContainer == null) {
      throw new IllegalStateException("Xul hasn't been loaded, can't show dialog"); //$NON-NLS-1$
    }
    XulPromptBox dialog = (XulPromptBox) xulContainer.getDocumentRoot().createElement("promptbox"); //$NON-NLS-1$
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setAcceptLabel(acceptLabel);
    dialog.setCancelLabel(cancelLabel);
    // Fills the prompt's input in advance. Whatever the input holds on accept is passed to
    // onAccept.
    dialog.setValue(defaultValue);
    dialog.addDialogCallback(new XulDialogCallback<Object>() {

      public void handleClose(XulComponent component, Status status, String value) {
        if (status == Status.ACCEPT) {
          invokeAccept(callback, value);
        }
      }

      public void onError(XulComponent component, Throwable err) {
        invokeError(callback, err.getMessage());
      }

      public void onClose(XulComponent component, Status status, Object value) {
        handleClose(component, status, (String) value);
      }

    });

    dialog.open();

  }

  /**
   * Has no callback: the box only displays the text, and its closing is not reported to the
   * caller.
   */
  public static void showMessageBox(final String message, String title) throws XulException {
    if (xulContainer == null) {
      throw new IllegalStateException("Xul hasn't been loaded, can't show dialog"); //$NON-NLS-1$
    }
    XulMessageBox dialog = (XulMessageBox) xulContainer.getDocumentRoot().createElement("messagebox"); //$NON-NLS-1$
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.open();
  }

  /**
   * Replaces the inner HTML of the panel-title-FilterPanel element with the bundle's
   * prompt_filter_panel_lbl string.
   */
  public void bundleLoaded(String bundleName) {
    DOM.getElementById("panel-title-FilterPanel").setInnerHTML(
        resourceBundle.getString("prompt_filter_panel_lbl")); //$NON-NLS-1$ 
  }
}
