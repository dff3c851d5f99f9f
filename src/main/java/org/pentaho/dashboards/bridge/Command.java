package org.pentaho.dashboards.bridge;

import com.google.gwt.core.client.JavaScriptObject;

import org.pentaho.dashboards.bridge.model.ComponentDescriptor;
import org.pentaho.dashboards.bridge.model.ComponentModel;

/**
 * Adds or edits one component. On creation the command saves a copy of the component's script
 * state: the edited model, or for an add a new model of the command's type. restore builds a new
 * component of that type from the saved state; rollback puts the saved state back into the
 * component the command was made with.
 */
public class Command {

  /**
   * A component type has four spellings: the constant name (what a ComponentDescriptor lists,
   * read by valueOf), and one lowercase widget name, the XUL tag, that serves as getName (a
   * FilterWidget's type, as $wnd.FilterDao names widget types), getTypeName (a
   * NativeComponentModel's type) and getTypeId (what $wnd.isKnownType accepts). Each type owns the
   * property keys listed after its name.
   */
  public enum ComponentType {
    TEXTBOX("textbox", "maxChars", "charWidth"),
    MENULIST("menulist"),
    LISTBOX("listbox", "size"),
    DATEPICKER("datepicker", "dateFormat", "startDate", "endDate"),
    CHECKBOX("checkbox"),
    RADIO("radio"),
    BUTTON("button");

    private final String typeName;
    private final String[] properties;

    ComponentType(String typeName, String... properties) {
      this.typeName = typeName;
      this.properties = properties;
    }

    public String getName() {
      return typeName;
    }

    public String getTypeName() {
      return typeName;
    }

    public String getTypeId() {
      return typeName;
    }

    /**
     * Null for null or an unknown name.
     */
    public static ComponentType fromName(String name) {
      for (ComponentType type : values()) {
        if (type.typeName.equals(name)) {
          return type;
        }
      }
      return null;
    }

    public static ComponentType fromTypeName(String typeName) {
      return fromName(typeName);
    }
  }

  public enum ActionType {
    ADD, EDIT
  }

  public enum Mode {
    ADD, EDIT
  }

  /**
   * The kind of source a component's options come from. Anything but "sql" counts as STATIC.
   */
  public enum SourceType {
    SQL("sql"), STATIC("static");

    private final String name;

    SourceType(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  private final ComponentDescriptor descriptor;
  private final ComponentProvider provider;
  private final ComponentType type;
  private final ComponentModel original;
  private final JavaScriptObject state;
  private final String label;
  private ComponentModel component;
  private ActionType action;
  private String componentId;

  /**
   * Adds a component of the descriptor's first type.
   */
  public Command(ComponentDescriptor descriptor, ComponentProvider provider) {
    this(descriptor, provider, null);
  }

  /**
   * Edits model, or adds a component when model is null. The type is the model's, else the
   * descriptor's first, else MENULIST (the server renders a POV as a menulist).
   */
  public Command(ComponentDescriptor descriptor, ComponentProvider provider, ComponentModel model) {
    ComponentType t = null;
    if (model != null) {
      t = ComponentType.fromTypeName(model.getComponentTypeString());
    } else if (descriptor != null && !descriptor.getComponentTypes().isEmpty()) {
      t = descriptor.getComponentTypes().iterator().next();
    }
    this.descriptor = descriptor;
    this.provider = provider;
    this.type = t != null ? t : ComponentType.MENULIST;
    this.original = model != null ? model : provider.createModel(type);
    this.component = original;
    this.state = copy(original, JavaScriptObject.createObject());
    this.label = original.getLabel();
    this.action = model != null ? ActionType.EDIT : ActionType.ADD;
  }

  public Command(ComponentProvider provider, ComponentModel model) {
    this(null, provider, model);
  }

  public Command(ComponentProvider provider) {
    this(null, provider, null);
  }

  /**
   * The script-described kind of the component, or null for a command of the POV panel.
   */
  public ComponentDescriptor getDescriptor() {
    return descriptor;
  }

  public ComponentModel getModel() {
    return component;
  }

  /**
   * The component the command was made with, or after restore the restored one.
   */
  public ComponentModel getComponent() {
    return component;
  }

  public void setActionType(ActionType action) {
    this.action = action;
  }

  public ActionType getAction() {
    return action;
  }

  public void setMode(Mode mode) {
    this.action = mode == Mode.ADD ? ActionType.ADD : ActionType.EDIT;
  }

  /**
   * Read from the component's listType property, which FilterWidget.validate takes from FilterDao.
   */
  public SourceType getSourceType() {
    return SourceType.SQL.getName().equals(component.getProperty("listType")) ? SourceType.SQL : SourceType.STATIC;
  }

  public String getSourceTypeName() {
    return getSourceType().getName();
  }

  /**
   * The id (name) that restore gives the restored component.
   */
  public void setComponentId(String componentId) {
    this.componentId = componentId;
  }

  public void restore() {
    ComponentModel restored = provider.createModel(type);
    copy(state, restored);
    if (componentId != null) {
      restored.setName(componentId);
    }
    component = restored;
  }

  public void rollback() {
    copy(state, original);
    component = original;
  }

  /**
   * The label the component had when the command was made, "" when it had none.
   */
  public String getLabel() {
    return label == null ? "" : label;
  }

  /**
   * The label shows when there is one.
   */
  public boolean isLabelVisible() {
    return getLabel().length() > 0;
  }

  /**
   * The keys type owns; none for null.
   */
  public static String[] getTypeProperties(ComponentType type) {
    return type == null ? new String[0] : type.properties;
  }

  /**
   * Copies the own properties of from onto to and returns to.
   */
  private static native JavaScriptObject copy(Object from, Object to) /*-{
    for (var key in from) {
      if (from.hasOwnProperty(key)) {
        to[key] = from[key];
      }
    }
    return to;
  }-*/;
}
