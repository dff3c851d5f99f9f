/*
 * Once the dashboard's XUL has loaded, registers the filter panel with the dashboard's command
 * manager as a JavaScript bridge and as a change handler, then registers the POV controller as a
 * change handler. The overlay callbacks do nothing.
 */
package org.pentaho.dashboards.povui;

import java.io.Serializable;

import org.pentaho.dashboards.filter.model.FilterPanel;
import org.pentaho.dashboards.common.bridge.DashboardBridge;
import org.pentaho.ui.xul.gwt.GwtXulRunner;
import org.pentaho.ui.xul.gwt.util.IXulLoaderCallback;

public class PovLoaderCallback implements Serializable, IXulLoaderCallback {

  private static final long serialVersionUID = -2805689247742434491L;
  private DashboardBridge dashboard;

    private PovContainerController controller;

    public PovLoaderCallback(DashboardBridge dashboardController, PovContainerController povController) {
    dashboard = dashboardController;
    controller = povController;
  }

  public void xulLoaded(GwtXulRunner runner) {
    // register the filter panel and the pov controller with the command manager
    dashboard.getCommandManager().addJsBridge(FilterPanel.create());
    // FilterPanel.create() is called once per registration.
    dashboard.getCommandManager().addChangeHandler(FilterPanel.create());
    dashboard.getCommandManager().addChangeHandler(this.controller);

  }

  public void overlayLoaded() {

  }

  public void overlayRemoved() {
  }
}
