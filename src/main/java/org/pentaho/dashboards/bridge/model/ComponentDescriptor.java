package org.pentaho.dashboards.bridge.model;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;

import java.util.HashSet;
import java.util.Set;

import org.pentaho.dashboards.bridge.Command.ComponentType;

/**
 * Overlay type: instances come from script, through create() or native returns. The protected
 * constructor is required by the overlay rules and is not used with new. The script object carries
 * name, singleton, deletable, editable, componentTypes (constant names), creatable, hidden and
 * description.
 */
public class ComponentDescriptor extends JavaScriptObject
{
  public static final native ComponentDescriptor create() /*-{
    return {};
  }-*/;

  protected ComponentDescriptor()
  {
  }

  public final native String getName() /*-{
    return this.name;
  }-*/;

  public final native boolean isSingleton() /*-{
    return !!this.singleton;
  }-*/;

  public final native boolean isDeletable() /*-{
    return !!this.deletable;
  }-*/;

  public final native boolean isEditable() /*-{
    return !!this.editable;
  }-*/;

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

  private final native JsArrayString getComponentTypeNames() /*-{
    return this.componentTypes || [];
  }-*/;

  public final native boolean isCreatable() /*-{
    return !!this.creatable;
  }-*/;

  public final native boolean isHidden() /*-{
    return !!this.hidden;
  }-*/;

  public final native String getDescription() /*-{
    return this.description;
  }-*/;
}
