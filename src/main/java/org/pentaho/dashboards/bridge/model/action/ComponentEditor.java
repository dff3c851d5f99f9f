/*
 * Static entry points that turn script callbacks into add and edit commands. initialize must run
 * first, because it stores the CommandManager and makes the shared ChangeRecorder its change
 * handler. Each call registers the descriptor, builds a Command, records the three callbacks in
 * the one recorder and hands the command to the manager.
 */
package org.pentaho.dashboards.bridge.model.action;

import com.google.gwt.core.client.JavaScriptObject;

import java.io.Serializable;

import org.pentaho.dashboards.bridge.Command;
import org.pentaho.dashboards.bridge.CommandManager;
import org.pentaho.dashboards.bridge.ComponentProvider;
import org.pentaho.dashboards.bridge.model.ChangeRecorder;
import org.pentaho.dashboards.bridge.model.ComponentDescriptor;
import org.pentaho.dashboards.bridge.model.ComponentModel;

public class ComponentEditor
  implements Serializable
{
  private static final long serialVersionUID = -6967098977029854098L;
  private static CommandManager commandManager;
  private static ChangeRecorder changeRecorder = new ChangeRecorder();
  private static final ComponentProvider modelFactory = new ComponentModelFactory();

  public static void initialize(CommandManager manager) {
    commandManager = manager;
    commandManager.setChangeHandler(changeRecorder);
  }

  public static void addComponent(JavaScriptObject redo, JavaScriptObject undo, JavaScriptObject discard, ComponentDescriptor descriptor)
  {
    CommandManager.registerDescriptor(descriptor);
    Command cmd = new Command(descriptor, modelFactory);
    cmd.setActionType(Command.ActionType.ADD);
    // The shared recorder keeps only one set of functions, so this call replaces any set recorded
    // by an earlier add or edit.
    changeRecorder.record(redo, undo, discard);
    commandManager.execute(cmd);
  }

  public static void editComponent(ComponentModel model, JavaScriptObject redo, JavaScriptObject undo, JavaScriptObject discard, ComponentDescriptor descriptor)
  {
    CommandManager.registerDescriptor(descriptor);
    Command cmd = new Command(descriptor, modelFactory, model);
    cmd.setActionType(Command.ActionType.EDIT);
    changeRecorder.record(redo, undo, discard);
    commandManager.execute(cmd);
  }
}
