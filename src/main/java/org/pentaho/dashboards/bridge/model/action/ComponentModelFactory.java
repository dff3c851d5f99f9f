/*
 * Produces models for component types as new script objects whose id, name and type all equal the
 * type's name and whose option list starts empty.
 */
package org.pentaho.dashboards.bridge.model.action;

import java.io.Serializable;

import org.pentaho.dashboards.bridge.ComponentProvider;
import org.pentaho.dashboards.bridge.Command.ComponentType;
import org.pentaho.dashboards.bridge.model.ComponentModel;

public class ComponentModelFactory
  implements Serializable, ComponentProvider
{
  private static final long serialVersionUID = 4474419439161453278L;

  public final NativeComponentModel newModel(ComponentType type)
  {
    return NativeComponentModel.create(type.getTypeName());
  }

  public ComponentModel createModel(ComponentType type)
  {
    return newModel(type);
  }
}
