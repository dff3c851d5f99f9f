package org.pentaho.dashboards.bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pentaho.dashboards.bridge.model.ComponentDescriptor;

/**
 * Runs commands through the change handlers: a command of a script-described component (it has a
 * descriptor) through the primary one (setChangeHandler, the component editor's recorder), the
 * POV panel's commands through the added ones, in the order they were added. execute finishes a
 * command at once. apply runs on every handler; if one of them returns an identity the change
 * stands and discard runs on every handler, which drops what was recorded for undoing it. If none
 * does, revert runs on every handler, which rebuilds the views from the command: FilterPanel
 * inserts the restored widget of an add or edit, the POV controller redraws its table and rolls
 * the command back, and the recorder runs the script's undo callback.
 */
public class CommandManager {

  /**
   * The script-defined component kinds, by name.
   */
  private static final Map<String, ComponentDescriptor> descriptors = new HashMap<String, ComponentDescriptor>();

  private final List<ChangeHandler> changeHandlers = new ArrayList<ChangeHandler>();
  private ChangeHandler changeHandler;
  /**
   * The latest bridge added; NullGwtDataSource stands in until one is.
   */
  private JsBridge jsBridge = new NullGwtDataSource();

  public static void registerDescriptor(ComponentDescriptor descriptor) {
    descriptors.put(descriptor.getName(), descriptor);
  }

  /**
   * The list arrives percent-encoded, e.g. "a%3B1%2Cb%3B2" gives "a;1,b;2".
   */
  public static native String unescape(String escaped) /*-{
    return decodeURIComponent(escaped);
  }-*/;

  public void setChangeHandler(ChangeHandler changeHandler) {
    this.changeHandler = changeHandler;
  }

  /**
   * A handler already added is not added again.
   */
  public void addChangeHandler(ChangeHandler handler) {
    if (!changeHandlers.contains(handler)) {
      changeHandlers.add(handler);
    }
  }

  public void addJsBridge(JsBridge bridge) {
    this.jsBridge = bridge;
  }

  public void execute(Command command) {
    List<ChangeHandler> handlers =
        command.getDescriptor() != null ? Collections.singletonList(changeHandler) : changeHandlers;
    boolean applied = false;
    for (ChangeHandler handler : handlers) {
      applied |= handler.apply(command) != null;
    }
    for (ChangeHandler handler : handlers) {
      if (applied) {
        handler.discard(command);
      } else {
        handler.revert(command);
      }
    }
  }
}
