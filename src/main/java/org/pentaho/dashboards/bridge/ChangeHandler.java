package org.pentaho.dashboards.bridge;

import org.pentaho.dashboards.bridge.model.ComponentIdentity;

/**
 * apply may return null: ChangeRecorder does so when no callback is recorded.
 */
public abstract interface ChangeHandler
{
  public abstract ComponentIdentity apply(Command paramCommand);

  public abstract void revert(Command paramCommand);

  public abstract void discard(Command paramCommand);
}
