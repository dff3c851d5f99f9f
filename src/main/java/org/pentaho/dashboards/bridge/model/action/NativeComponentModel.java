package org.pentaho.dashboards.bridge.model.action;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;

import org.pentaho.dashboards.bridge.Command;
import org.pentaho.dashboards.bridge.Command.ComponentType;
import org.pentaho.dashboards.bridge.model.ComponentModel;

/**
 * Overlay type: obtained through create, never through its protected constructor. The script
 * object keeps the keys a FilterWidget uses: id (name mirrors it), type, title, label, value,
 * required, disabled, readonly, options, extraOptionList and each property under its own key. It is
 * the one overlay that implements ComponentModel, so a FilterWidget handled as a ComponentModel runs
 * these methods.
 */
public class NativeComponentModel extends JavaScriptObject
  implements ComponentModel
{
  private static final long serialVersionUID = -4952275219737431040L;
  private static final String DATE_FORMAT = "dateFormat";
  private static final String END_DATE = "endDate";
  private static final String START_DATE = "startDate";
  private static final String SIZE = "size";
  private static final String CHAR_WIDTH = "charWidth";
  private static final String MAX_CHARS = "maxChars";

  protected NativeComponentModel()
  {
  }

  public static final native NativeComponentModel create(String typeName) /*-{
    return {id: typeName, name: typeName, type: typeName, options: []};
  }-*/;

  /**
   * Returns the same value as getId and getTypeName.
   */
  public final String getName()
  {
    return getId();
  }

  public final native void setName(String name) /*-{
    this.id = this.name = name;
  }-*/;

  public final native String getTitle() /*-{
    return this.title;
  }-*/;

  public final native void setTitle(String title) /*-{
    this.title = title;
  }-*/;

  public final native String getComponentTypeString() /*-{
    return this.type;
  }-*/;

  public final native void setComponentTypeString(String typeString) /*-{
    this.type = typeString;
  }-*/;

  public final native String getLabel() /*-{
    return this.label;
  }-*/;

  public final native void setLabel(String label) /*-{
    this.label = label;
  }-*/;

  public final native String getId() /*-{
    return this.id;
  }-*/;

  public final native String getValue() /*-{
    return this.value;
  }-*/;

  public final native void setValue(String value) /*-{
    this.value = value;
  }-*/;

  public final native boolean isRequired() /*-{
    return this.required === true;
  }-*/;

  public final native void setRequired(boolean required) /*-{
    this.required = required;
  }-*/;

  public final native String getDefaultValue() /*-{
    return this.defaultValue;
  }-*/;

  public final native void setDefaultValue(String defaultValue) /*-{
    this.defaultValue = defaultValue;
  }-*/;

  public final native boolean isEnabled() /*-{
    return this.disabled !== true;
  }-*/;

  public final native boolean isVisible() /*-{
    return this.visible !== false;
  }-*/;

  public final native boolean isReadOnly() /*-{
    return this.readonly === true;
  }-*/;

  public final native int getOptionCount() /*-{
    return this.options ? this.options.length : 0;
  }-*/;

  public final native String getOption(int index) /*-{
    return this.options[index][0];
  }-*/;

  public final native String getOptionValue(int index) /*-{
    return this.options[index][1];
  }-*/;

  public final native void addOption(String name, String value, String label) /*-{
    (this.options = this.options || []).push([name, value, label]);
  }-*/;

  public final native void clearOptions() /*-{
    this.options = [];
  }-*/;

  public final native String getProperty(String key) /*-{
    return this[key] == null ? null : '' + this[key];
  }-*/;

  public final native void setProperty(String key, String value) /*-{
    this[key] = value;
  }-*/;

  /**
   * Removes the keys the current type owns.
   */
  public final void clearProperties()
  {
    for (String prop : Command.getTypeProperties(ComponentType.fromTypeName(getComponentTypeString()))) {
      removeProperty(prop);
    }
  }

  public final native void addProperty(String key, String value, boolean validate) /*-{
    this[key] = value;
    if (validate && this.validate) {
      this.validate();
    }
  }-*/;

  public final native JsArray<JsArrayString> getOptionsArray() /*-{
    return this.options || [];
  }-*/;

  public final native void putOption(String name, String value) /*-{
    this[name] = value;
  }-*/;

  public final String getTypeName()
  {
    return getId();
  }

  public final native void setTypeName(String typeName) /*-{
    this.id = this.name = typeName;
  }-*/;

  public final native void setOptions(String name, JsArrayString list) /*-{
    this.extraOptionList = list;
  }-*/;

  public final native JsArrayString getOptions() /*-{
    return this.extraOptionList;
  }-*/;

  public final Integer getCharWidth()
  {
    return getIntegerProperty(CHAR_WIDTH);
  }
  public final void setCharWidth(Integer charWidth){
    setIntegerProperty(CHAR_WIDTH, charWidth);
  }

  public final Integer getMaxChars() {
    return getIntegerProperty(MAX_CHARS);
  }
  public final void setMaxChars(Integer maxChars) {
    setIntegerProperty(MAX_CHARS, maxChars);
  }

  public final native boolean isMultiple() /*-{
    return this.multiple === true;
  }-*/;

  public final native void setMultiple(boolean multiple) /*-{
    this.multiple = multiple;
  }-*/;

  public final Integer getSize() {
    return getIntegerProperty(SIZE);
  }
  public final void setSize(Integer size) {
    setIntegerProperty(SIZE, size);
  }

  public final String getDateFormat()
  {
    return getStringProperty(DATE_FORMAT);
  }
  public final void setDateFormat(String dateFormat) {
    setStringProperty(DATE_FORMAT, dateFormat);
  }

  public final String getStartDate()
  {
    return getStringProperty(START_DATE);
  }
  public final void setStartDate(String startDate) {
    setStringProperty(START_DATE, startDate);
  }

  public final String getEndDate()
  {
    return getStringProperty(END_DATE);
  }
  public final void setEndDate(String endDate) {
    setStringProperty(END_DATE, endDate);
  }

  public final native boolean isDisabled() /*-{
    return this.disabled === true;
  }-*/;

  public final native void setDisabled(boolean disabled) /*-{
    this.disabled = disabled;
  }-*/;

  /**
   * Example: switching from one type to another removes every key that Command.getTypeProperties
   * lists for the old type, then writes the new type string. Properties of the new type start
   * unset. Setting the current type again keeps its properties.
   */
  public final void setComponentType(ComponentType type)
  {
    // Read before setComponentTypeString below, since the removal needs the old type's property
    // list.
    ComponentType curType = ComponentType.fromTypeName(getComponentTypeString());
    if (curType != type)
    {
      // drop the properties that belong to the previous type
      String[] props = Command.getTypeProperties(curType);
      for (String prop : props) {
        removeProperty(prop);
      }
    }
    setComponentTypeString(type.getTypeName());
  }

  public final native boolean isFixed() /*-{
    return this.fixed === true;
  }-*/;

  public final native void setFixed(boolean fixed) /*-{
    this.fixed = fixed;
  }-*/;

  /**
   * Null means absent, which keeps an unset value apart from a stored zero.
   */
  private final Integer getIntegerProperty(String name) {
    if (hasProperty(name)) {
      return new Integer(readIntProperty(name));
    }
    return null;
  }

  private final native boolean hasProperty(String name) /*-{
    return this[name] != null;
  }-*/;

  private final native int readIntProperty(String name) /*-{
    return parseInt(this[name], 10);
  }-*/;

  /**
   * Null removes the key, so a later getter returns null rather than a stale number.
   */
  private final void setIntegerProperty(String name, Integer intProp)
  {
    if (intProp != null) {
      setIntProperty(name, intProp.intValue());
    }
    else
      removeProperty(name);
  }

  private final native void setIntProperty(String name, int value) /*-{
    this[name] = value;
  }-*/;

  private final native void setStringProperty(String name, String value) /*-{
    this[name] = value;
  }-*/;

  private final native String getStringProperty(String name) /*-{
    return this[name] == null ? null : '' + this[name];
  }-*/;

  private final native void removeProperty(String name) /*-{
    delete this[name];
  }-*/;
}
