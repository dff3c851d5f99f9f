/*
 * Applies, reverts or discards the change a Command carries; apply reports the affected
 * component's identity.
 */
package org.pentaho.dashboards.bridge;

import org.pentaho.dashboards.bridge.model.ComponentIdentity;

public abstract interface ChangeHandler
{
  public abstract ComponentIdentity apply(Command command);

  public abstract void revert(Command command);

  public abstract void discard(Command command);
}
