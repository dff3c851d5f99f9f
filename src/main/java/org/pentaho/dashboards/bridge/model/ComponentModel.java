package org.pentaho.dashboards.bridge.model;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;

import org.pentaho.dashboards.bridge.Command.ComponentType;

/**
 * Component state edited through the command manager. Enabled, visible and read-only state can be
 * read here but has no setter in this contract.
 */
public abstract interface ComponentModel
{
  public abstract String getName();

  public abstract void setName(String paramString);

  public abstract String getTitle();

  public abstract void setTitle(String paramString);

  public abstract String getComponentTypeString();

  public abstract void setComponentTypeString(String paramString);

  public abstract String getLabel();

  public abstract void setLabel(String paramString);

  public abstract String getId();

  public abstract String getValue();

  public abstract void setValue(String paramString);

  public abstract boolean isRequired();

  public abstract void setRequired(boolean paramBoolean);

  public abstract String getDefaultValue();

  public abstract void setDefaultValue(String paramString);

  public abstract boolean isEnabled();

  public abstract boolean isVisible();

  public abstract boolean isReadOnly();

  public abstract int getOptionCount();

  public abstract String getOption(int paramInt);

  public abstract String getOptionValue(int paramInt);

  public abstract void addOption(String paramString1, String paramString2, String paramString3);

  public abstract void clearOptions();

  public abstract String getProperty(String paramString);

  public abstract void setProperty(String paramString1, String paramString2);

  public abstract void clearProperties();

  public abstract void addProperty(String paramString1, String paramString2, boolean paramBoolean);

  public abstract JsArray<JsArrayString> getOptionsArray();

  public abstract void putOption(String paramString1, String paramString2);

  public abstract String getTypeName();

  public abstract void setTypeName(String paramString);

  public abstract void setOptions(String paramString, JsArrayString paramJsArrayString);

  public abstract JsArrayString getOptions();

  /**
   * Integer values use boxed types. In NativeComponentModel a null removes the key, and an absent
   * key reads back as null rather than zero.
   */
  public abstract void setMaxChars(Integer paramInteger);

  public abstract void setCharWidth(Integer paramInteger);

  public abstract Integer getCharWidth();

  public abstract Integer getMaxChars();

  public abstract void setMultiple(boolean paramBoolean);

  public abstract boolean isMultiple();

  public abstract Integer getSize();

  public abstract void setSize(Integer paramInteger);

  public abstract void setDateFormat(String paramString);

  public abstract String getDateFormat();

  public abstract void setStartDate(String paramString);

  public abstract void setEndDate(String paramString);

  public abstract String getStartDate();

  public abstract String getEndDate();

  public abstract boolean isDisabled();

  public abstract void setDisabled(boolean paramBoolean);

  /**
   * Unlike setComponentTypeString, NativeComponentModel's version also removes the previous type's
   * properties when the type changes.
   */
  public abstract void setComponentType(ComponentType paramComponentType);

  public abstract boolean isFixed();

  public abstract void setFixed(boolean paramBoolean);
}
