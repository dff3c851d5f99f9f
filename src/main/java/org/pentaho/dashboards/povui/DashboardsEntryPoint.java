package org.pentaho.dashboards.povui;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.io.Serializable;

import org.pentaho.dashboards.filter.model.FilterPanel;
import org.pentaho.dashboards.properties.panel.PropertiesPanelController;
import org.pentaho.dashboards.properties.panel.js.PropertiesPanelMapper;
import org.pentaho.dashboards.bridge.Command;
import org.pentaho.dashboards.bridge.model.action.ComponentEditor;
import org.pentaho.dashboards.common.bridge.DashboardBridge;
import org.pentaho.gwt.widgets.client.dialogs.GlassPane;
import org.pentaho.gwt.widgets.client.dialogs.GlassPaneNativeListener;
import org.pentaho.gwt.widgets.client.messages.Messages;
import org.pentaho.gwt.widgets.client.utils.i18n.IResourceBundleLoadCallback;
import org.pentaho.gwt.widgets.client.utils.i18n.ResourceBundle;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.gwt.GwtXulDomContainer;
import org.pentaho.ui.xul.gwt.GwtXulRunner;
import org.pentaho.ui.xul.gwt.binding.GwtBindingFactory;
import org.pentaho.ui.xul.gwt.util.AsyncXulLoader;
import org.pentaho.ui.xul.gwt.util.IXulLoaderCallback;

/**
 * GWT entry point for the dashboard editor. Page script reaches its methods through the window
 * functions exported below.
 */
public class DashboardsEntryPoint implements EntryPoint, Serializable, IResourceBundleLoadCallback, IXulLoaderCallback {

  private static final long serialVersionUID = 8953990816313472615L;

  private PropertiesPanelController propertiesController = new PropertiesPanelController();
  private PovContainerController povController = new PovContainerController();
  private DashboardBridge dashboard;


  /**
   * Only starts loading the message bundle. bundleLoaded continues once it arrives, so the window
   * functions appear only after the messages are available.
   */
  public void onModuleLoad() {
    String url = GWT.getModuleBaseForStaticFiles() + "messages/";
    Messages.setResourceBundle(new ResourceBundle(url, "dashboards", true, this));


  }

  /**
   * The argument order in each JSNI call must match the Java parameter list: for createPov it is
   * id, label as title, loadCallback, type, saveCallback, path. setMode is also assigned by
   * exportStatic; whichever runs later wins.
   */
  private native void exportEntryPoint(DashboardsEntryPoint entryPoint) /*-{
    $wnd.open2 = function(src) {
      entryPoint.@org.pentaho.dashboards.povui.DashboardsEntryPoint::createPov(Ljava/lang/String;Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;Ljava/lang/String;)(src.id,src.label,src.loadCallback,src.type,src.saveCallback,src.path);
    }

    $wnd.setMode = function(src) {
      entryPoint.@org.pentaho.dashboards.povui.DashboardsEntryPoint::setPovMode(Ljava/lang/String;)(src);
    }

    $wnd.selectWidget = function(str) {
       entryPoint.@org.pentaho.dashboards.povui.DashboardsEntryPoint::selectPov(Ljava/lang/String;)(str);

    }
    $wnd.addGlassPaneListener2 = function(listener) {
      return entryPoint.@org.pentaho.dashboards.povui.DashboardsEntryPoint::addGlassPaneListener(Lcom/google/gwt/core/client/JavaScriptObject;)(listener);
    }

    $wnd.removeGlassPaneListener = function(id) {
      entryPoint.@org.pentaho.dashboards.povui.DashboardsEntryPoint::removeGlassPaneListener(Ljava/lang/String;)(id);
    }
  }-*/;
  
  /**
   * registerJsFunctions may run before registerWithJs sets $wnd.entryPoint, because the lookup
   * happens only when isKnownType is called. The loader callback is set before load() so it is in
   * place when loading completes.
   */
  private void initialize() {
    registerJsFunctions();
    exportStatic(this);
    registerWithJs(this);
    dashboard = new DashboardBridge();
    ComponentEditor.initialize(dashboard.getCommandManager());

    dashboard.setLoaderCallback(new PovLoaderCallback(dashboard, povController));
    dashboard.load();

    // A load failure is only printed; the properties panel then never appears.
    try {
      // load the ddMainFrame
      AsyncXulLoader.loadXulFromUrl(GWT.getModuleBaseURL() + "ddMainFrame.xul", GWT.getModuleBaseURL() + "messages/dashboards", this);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Redraws the table without re-initializing FilterPanel.
   */
  public void reset() {
    povController.refreshTable(false);
  }

  /**
   * Binding factories and handlers are attached before runner.initialize so they are in place when
   * the document initializes. Only the first XUL container is used.
   */
  public void xulLoaded(GwtXulRunner runner) {
      try {
        this.xulContainer = (GwtXulDomContainer) runner.getXulDomContainers().get(0);
        GwtBindingFactory bindingFactory = new GwtBindingFactory(xulContainer.getDocumentRoot());
  
        propertiesController.setBindingFactory(bindingFactory);
        xulContainer.addEventHandler(propertiesController);
  
        povController.setBindingFactory(bindingFactory);
        xulContainer.addEventHandler(povController);
        // dashboard is set in initialize; this callback depends on that having happened first.
        povController.setCommandManager(dashboard.getCommandManager());
  
        runner.initialize();
  
        // Requires an element with id propertiesPanel and a page element props-deck-1. If either
        // is missing, the exception is only printed.
        VerticalPanel panel= (VerticalPanel) this.xulContainer.getDocumentRoot().getElementById("propertiesPanel").getManagedObject();
  
        RootPanel.get("props-deck-1").add(panel);
  
        FilterPanel.create().clearItems();
      }
      catch(Exception ex) {
          ex.printStackTrace();
      }
  }


  public void overlayLoaded() {

  }
  /**
   * Assigned in xulLoaded and null before it.
   */
  private GwtXulDomContainer xulContainer;
  public void overlayRemoved() {

  }

  /**
   * The function resolves $wnd.entryPoint when it is called, so it works only after registerWithJs
   * has run.
   */
  public native void registerJsFunctions() /*-{

  $wnd.isKnownType = function(type) {
    return $wnd.entryPoint.@org.pentaho.dashboards.povui.DashboardsEntryPoint::isKnownType(Ljava/lang/String;)(type);
  }

  $wnd.addComponent = function(apply, revert, discard, descriptor) {
    @org.pentaho.dashboards.bridge.model.action.ComponentEditor::addComponent(Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/core/client/JavaScriptObject;Lorg/pentaho/dashboards/bridge/model/ComponentDescriptor;)(apply, revert, discard, descriptor);
  }

  $wnd.editComponent = function(model, apply, revert, discard, descriptor) {
    @org.pentaho.dashboards.bridge.model.action.ComponentEditor::editComponent(Lorg/pentaho/dashboards/bridge/model/ComponentModel;Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/core/client/JavaScriptObject;Lorg/pentaho/dashboards/bridge/model/ComponentDescriptor;)(model, apply, revert, discard, descriptor);
  }

  }-*/;

  public native void registerWithJs(DashboardsEntryPoint dde) /*-{
    $wnd.entryPoint = dde;


  }-*/;

  public void refreshEditor() {
    propertiesController.save();
  }

  /**
   * The dashboard reloads before the controllers re-read their state from it.
   */
  public void reloadAll() throws XulException {
    dashboard.reload();
    povController.initialize();
    propertiesController.initialize();
  }

  public String addGlassPaneListener(JavaScriptObject obj) {
    return GlassPane.getInstance().addGlassPaneListener( new GlassPaneNativeListener(obj) );
  }

  public void removeGlassPaneListener(String id) {
    GlassPane.getInstance().removeGlassPaneListenerById(id);
  }

  /**
   * Overwrites the browser's window.open for this page, as well as selectPov and setMode.
   */
  public static native void exportStatic(DashboardsEntryPoint entry) /*-{
    $wnd.open = function(id,title,loadCallback,type,callback,path) {
      entry.@org.pentaho.dashboards.povui.DashboardsEntryPoint::createPov(Ljava/lang/String;Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;Ljava/lang/String;)(id,title,loadCallback,type,callback,path);
    }
    $wnd.selectPov = function(id) {
      entry.@org.pentaho.dashboards.povui.DashboardsEntryPoint::selectPov(Ljava/lang/String;)(id);
    }
    $wnd.setMode = function(mode) {
      entry.@org.pentaho.dashboards.povui.DashboardsEntryPoint::setPovMode(Ljava/lang/String;)(mode);
    }
  }-*/;

  /**
   * Publishes a single window.povbinding, so a later call replaces the earlier one. The type and
   * cast setters throw when given anything but a string.
   */
  private native void bindPovCallbacks(JavaScriptObject objEntry, String id, String title, String label, String path) /*-{
    var povbinding = {};
    povbinding.id=id;
    povbinding.path=path;
    povbinding.label=label;
    povbinding.title=title;
    povbinding.type = function(value) {
      if (value.constructor != String) throw "refusing to cast non-string value to String in request";
      this.dash_type = value;
    }

    povbinding.cast = function(value) {
      if (value.constructor != String) throw "refusing to cast non-string value to String in request";
      this.dash_cast = value;
    }


    $wnd.povbinding = povbinding;

  }-*/;

  /**
   * Replaces the handlers for obj.name with alert stubs, so late calls report instead of hitting
   * undefined. The window maps closeCallback, applyDash, closeDash, cancelDash, revertDash and
   * discardDash must already exist.
   */
  private native void unbindCallback(JavaScriptObject obj) /*-{
    var id = obj.name;
    $wnd.closeCallback[id]=undefined;

    $wnd.applyDash['' + id] = function() {
        $wnd.alert('No apply handler registered.');
    }
    $wnd.closeDash['' + id] = function() {
        $wnd.alert('No close handler registered.');
    }
    $wnd.cancelDash['' + id] = function() {
        $wnd.alert('No cancel handler registered.');
    }

    $wnd.revertDash['' + id] = function() {
        $wnd.alert('No revert handler registered.');
    }

    $wnd.discardDash['' + id] = function() {
        $wnd.alert('No discard handler registered.');
    }

  }-*/;

  /**
   * Registers setters keyed by obj.name as a string. Each setter stores its function on obj and
   * throws when given a non-function. The window maps must already exist.
   */
  private native void bindCallback(JavaScriptObject obj) /*-{
    var id = obj.name;

    var loadFunc = function(value) {
      if (value.constructor != Function) throw "refusing to cast non-function value to Function in request";
        obj.loadFunction = value;
    }

    var applyFunc = function(value) {
      if (value.constructor != Function) throw "refusing to cast non-function value to Function in request";
        obj.applyFunction = value;
    }

    var closeFunc = function(value) {
      if (value.constructor != Function) throw "refusing to cast non-function value to Function in request";
        obj.closeFunction = value;
    }

    var cancelFunc = function(value) {
      if (value.constructor != Function) throw "refusing to cast non-function value to Function in request";
        obj.cancelFunction = value;
    }

    var revertFunc = function(value) {
      if (value.constructor != Function) throw "refusing to cast non-function value to Function in request";
      obj.revertFunction = value;
    }

    var discardFunc = function(value) {
      if (value.constructor != Function) throw "refusing to cast non-function value to Function in request";
        obj.discardFunction = value;
    }

    $wnd.applyDash['' + id] = applyFunc;
    $wnd.closeDash['' + id] = closeFunc;
    $wnd.loadSettings['' + id] = loadFunc;
    $wnd.cancelDash['' + id] = cancelFunc;
    $wnd.revertDash['' + id] = revertFunc;
    $wnd.discardDash['' + id] = discardFunc;

  }-*/;

  /**
   * Selects the first tab and loads the model. It then drops earlier save listeners so only this
   * callback receives saves. With a callback it saves once at once; with none, nothing is saved.
   */
  public void createPov(String id, String title, JavaScriptObject loadCallback, String type, JavaScriptObject callback, String path) {
      propertiesController.selectTab(0);
      PropertiesPanelMapper.loadModel(propertiesController.getModel(), type, loadCallback, id, title, path);
      propertiesController.clearSaveListeners();
      if(callback != null) {
        propertiesController.addSaveListener(PropertiesPanelMapper.createSaver(callback));
        propertiesController.save();
      }
    }

  public void selectPov(String id) {
    propertiesController.showApplyWarning(id);
  }

  public void setPovMode(String mode) {
    PropertiesPanelMapper.loadOutputParameters(propertiesController.getModel(), mode);
  }

  /**
   * Null or blank is never known. Otherwise the type must equal a ComponentType id exactly,
   * including case.
   */
  public final boolean isKnownType(String type) {

    if(type!=null && type.trim().length()>0) {
      for(Command.ComponentType compType : Command.ComponentType.values()) {
        if(type.equals(compType.getTypeId())) return true;
      }
    }
    return false;
  }

  /**
   * Runs when the message bundle has loaded; only then are the window functions exported.
   */
  public void bundleLoaded(String name) {
    this.exportEntryPoint(this);
    initialize();
  }


}
