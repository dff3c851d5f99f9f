package org.pentaho.dashboards.bridge.model.action;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;

import org.pentaho.dashboards.bridge.Command;
import org.pentaho.dashboards.bridge.Command.ComponentType;
import org.pentaho.dashboards.bridge.model.ComponentModel;

/**
 * Overlay type: obtained through create, never through its protected constructor.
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

  public static final native NativeComponentModel create(String typeName);

  /**
   * Returns the same value as getId and getTypeName.
   */
  public final String getName()
  {
    return getId();
  }

  public final native void setName(String paramString);

  public final native String getTitle();

  public final native void setTitle(String paramString);

  public final native String getComponentTypeString();

  public final native void setComponentTypeString(String paramString);

  public final native String getLabel();

  public final native void setLabel(String paramString);

  public final native String getId();

  public final native String getValue();

  public final native void setValue(String paramString);

  public final native boolean isRequired();

  public final native void setRequired(boolean paramBoolean);

  public final native String getDefaultValue();

  public final native void setDefaultValue(String paramString);

  public final native boolean isEnabled();

  public final native boolean isVisible();

  public final native boolean isReadOnly();

  public final native int getOptionCount();

  public final native String getOption(int paramInt);

  public final native String getOptionValue(int paramInt);

  public final native void addOption(String paramString1, String paramString2, String paramString3);

  public final native void clearOptions();

  public final native String getProperty(String paramString);

  public final native void setProperty(String paramString1, String paramString2);

  public final native void clearProperties();

  public final native void addProperty(String paramString1, String paramString2, boolean paramBoolean);

  public final native JsArray<JsArrayString> getOptionsArray();

  public final native void putOption(String paramString1, String paramString2);

  public final String getTypeName()
  {
    return getId();
  }

  public final native void setTypeName(String paramString);

  public final native void setOptions(String paramString, JsArrayString paramJsArrayString);

  public final native JsArrayString getOptions();

  /**
   * The getters below use literal keys that must stay equal to the constants their setters use,
   * e.g. "charWidth" and CHAR_WIDTH. Otherwise get and set would address different keys.
   */
  public final Integer getCharWidth()
  {
    return getIntegerProperty("charWidth");
  }
  public final void setCharWidth(Integer charWidth){
    setIntegerProperty(CHAR_WIDTH, charWidth);
  }

  public final Integer getMaxChars() {
    return getIntegerProperty("maxChars");
  }
  public final void setMaxChars(Integer maxChars) {
    setIntegerProperty(MAX_CHARS, maxChars);
  }

  public final native boolean isMultiple();

  public final native void setMultiple(boolean paramBoolean);

  public final Integer getSize() {
    return getIntegerProperty("size");
  }
  public final void setSize(Integer size) {
    setIntegerProperty(SIZE, size);
  }

  public final String getDateFormat()
  {
    return getStringProperty("dateFormat");
  }
  public final native void setDateFormat(String paramString);

  public final String getStartDate()
  {
    return getStringProperty("startDate");
  }
  public final void setStartDate(String startDate) {
    setStringProperty(START_DATE, startDate);
  }

  public final String getEndDate()
  {
    return getStringProperty("endDate");
  }
  public final void setEndDate(String endDate) {
    setStringProperty(END_DATE, endDate);
  }

  public final native boolean isDisabled();

  public final native void setDisabled(boolean paramBoolean);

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

  public final native boolean isFixed();

  public final native void setFixed(boolean paramBoolean);

  /**
   * Null means absent, which keeps an unset value apart from a stored zero.
   */
  private final Integer getIntegerProperty(String name) {
    if (hasProperty(name)) {
      return new Integer(readIntProperty(name));
    }
    return null;
  }

  private final native boolean hasProperty(String paramString);

  private final native int readIntProperty(String paramString);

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

  private final native void setIntProperty(String paramString, int paramInt);

  private final native void setStringProperty(String paramString1, String paramString2);

  private final native String getStringProperty(String paramString);

  private final native void removeProperty(String paramString);
}
