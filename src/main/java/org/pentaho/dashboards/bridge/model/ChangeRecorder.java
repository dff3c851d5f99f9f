/*
 * Holds one set of script functions for redo, undo and discard and runs them when a command
 * applies, reverts or discards its change. record must be called before apply. revert and discard
 * each clear all three functions afterwards, so a second revert or discard without a new record
 * does nothing.
 */
package org.pentaho.dashboards.bridge.model;

import com.google.gwt.core.client.JavaScriptObject;

import java.io.Serializable;

import org.pentaho.dashboards.bridge.ChangeHandler;
import org.pentaho.dashboards.bridge.Command;

public class ChangeRecorder
  implements Serializable, ChangeHandler
{
  private static final long serialVersionUID = 1220737391140520487L;
  private JavaScriptObject redo;
  private JavaScriptObject undo;
  private JavaScriptObject discard;

  public void record(JavaScriptObject redo, JavaScriptObject undo, JavaScriptObject discard)
  {
    this.redo = redo;
    this.undo = undo;
    this.discard = discard;
  }

  private void clear()
  {
    this.redo = null;
    this.undo = null;
    this.discard = null;
  }

  public ComponentIdentity apply(Command cmd)
  {
    // apply leaves the functions in place, so repeated applies rerun redo; with no redo recorded
    // it returns null.
    if (this.redo != null) {
      return applyChange(this.redo, cmd.getModel());
    }
    return null;
  }

  public void revert(Command cmd)
  {
    if (this.undo != null) {
      revertChange(this.undo, cmd.getModel());
    }
    clear();
  }

  public void discard(Command cmd)
  {
    if (this.discard != null) {
      revertChange(this.discard, null);
    }
    clear();
  }

  private static native ComponentIdentity applyChange(JavaScriptObject fn, ComponentModel model) /*-{
    return fn(model);
  }-*/;

  private static native boolean revertChange(JavaScriptObject fn, ComponentModel model) /*-{
    return !!fn(model);
  }-*/;
}
