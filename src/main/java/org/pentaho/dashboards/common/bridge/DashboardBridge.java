package org.pentaho.dashboards.common.bridge;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;

import org.pentaho.dashboards.bridge.CommandManager;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.gwt.GwtXulRunner;
import org.pentaho.ui.xul.gwt.util.IXulLoaderCallback;

/**
 * The dashboard's side of the editor: one command manager, and the loading of the dashboard. The
 * client has no dashboard XUL file of its own, so the runner handed to the loader callback holds no
 * containers.
 */
public class DashboardBridge {

  private final CommandManager commandManager = new CommandManager();
  private IXulLoaderCallback loaderCallback;

  public void setLoaderCallback(IXulLoaderCallback loaderCallback) {
    this.loaderCallback = loaderCallback;
  }

  /**
   * Calls the loader callback after the current event, as a loaded file would.
   */
  public void load() {
    Scheduler.get().scheduleDeferred(new ScheduledCommand() {
      public void execute() {
        loaderCallback.xulLoaded(new GwtXulRunner());
      }
    });
  }

  public void reload() throws XulException {
    load();
  }

  public CommandManager getCommandManager() {
    return commandManager;
  }
}
