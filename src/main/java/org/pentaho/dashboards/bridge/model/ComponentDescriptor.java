package org.pentaho.dashboards.bridge.model;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;

import java.util.HashSet;
import java.util.Set;

import org.pentaho.dashboards.bridge.Command.ComponentType;

/**
 * Overlay type: instances come from script, through create() or native returns. The protected
 * constructor is required by the overlay rules and is not used with new.
 */
public class ComponentDescriptor extends JavaScriptObject
{
  public static final native ComponentDescriptor create();

  protected ComponentDescriptor()
  {
  }

  public final native String getName();

  public final native boolean isSingleton();

  public final native boolean isDeletable();

  public final native boolean isEditable();

  /**
   * Duplicate names collapse in the set, and an empty name array gives an empty set. One unknown
   * name fails the whole call, so no partial set is returned.
   */
  public final Set<ComponentType> getComponentTypes()
  {
    Set componentTypes = new HashSet();
    JsArrayString types = getComponentTypeNames();
    ComponentType type;
    for (int i = 0; i < types.length(); i++) {
      type = ComponentType.valueOf(types.get(i));
      if (type == null)
      {
        throw new IllegalArgumentException("unknown component type '" + types.get(i) + "'");
      }
      componentTypes.add(type);
    }
    return componentTypes;
  }

  private final native JsArrayString getComponentTypeNames();

  public final native boolean isCreatable();

  public final native boolean isHidden();

  public final native String getDescription();
}
