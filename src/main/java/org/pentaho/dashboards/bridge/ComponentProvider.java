/*
 * Builds a fresh ComponentModel for a ComponentType; ComponentModelFactory answers with a
 * script-backed model.
 */
package org.pentaho.dashboards.bridge;

import org.pentaho.dashboards.bridge.Command.ComponentType;
import org.pentaho.dashboards.bridge.model.ComponentModel;

public abstract interface ComponentProvider
{
  public abstract ComponentModel createModel(ComponentType type);
}
