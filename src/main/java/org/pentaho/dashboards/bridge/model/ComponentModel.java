/*
 * Describes an editable filter component: its naming, type, label and value, flags, an option
 * list, free-form properties, and typed settings for text, list and date inputs.
 * NativeComponentModel implements it over a script object. There, getName and getTypeName both
 * return the id, and setting a different type drops the properties of the previous type.
 */
package org.pentaho.dashboards.bridge.model;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;

import org.pentaho.dashboards.bridge.Command.ComponentType;

public abstract interface ComponentModel
{
  public abstract String getName();

  public abstract void setName(String name);

  public abstract String getTitle();

  public abstract void setTitle(String title);

  public abstract String getComponentTypeString();

  public abstract void setComponentTypeString(String typeString);

  public abstract String getLabel();

  public abstract void setLabel(String label);

  public abstract String getId();

  public abstract String getValue();

  public abstract void setValue(String value);

  public abstract boolean isRequired();

  public abstract void setRequired(boolean required);

  public abstract String getDefaultValue();

  public abstract void setDefaultValue(String defaultValue);

  /**
   * In NativeComponentModel, isEnabled and isDisabled read the same disabled flag, and isEnabled
   * is always its inverse.
   */
  public abstract boolean isEnabled();

  public abstract boolean isVisible();

  public abstract boolean isReadOnly();

  public abstract int getOptionCount();

  /**
   * The index runs from 0 to getOptionCount() minus one; each option is a name, value, label
   * triple read by position.
   */
  public abstract String getOption(int index);

  public abstract String getOptionValue(int index);

  public abstract void addOption(String name, String value, String label);

  public abstract void clearOptions();

  public abstract String getProperty(String key);

  public abstract void setProperty(String key, String value);

  public abstract void clearProperties();

  /**
   * When validate is true, the model runs its own validate function after storing the value, if it
   * has one.
   */
  public abstract void addProperty(String key, String value, boolean validate);

  public abstract JsArray<JsArrayString> getOptionsArray();

  public abstract void putOption(String name, String value);

  public abstract String getTypeName();

  public abstract void setTypeName(String typeName);

  /**
   * NativeComponentModel stores the list as a separate extra list, apart from the option triples
   * that getOption reads.
   */
  public abstract void setOptions(String name, JsArrayString list);

  public abstract JsArrayString getOptions();

  /**
   * The Integer settings take null to remove the setting, and their getters return null when it is
   * unset.
   */
  public abstract void setMaxChars(Integer maxChars);

  public abstract void setCharWidth(Integer charWidth);

  public abstract Integer getCharWidth();

  public abstract Integer getMaxChars();

  public abstract void setMultiple(boolean multiple);

  public abstract boolean isMultiple();

  public abstract Integer getSize();

  public abstract void setSize(Integer size);

  public abstract void setDateFormat(String dateFormat);

  public abstract String getDateFormat();

  public abstract void setStartDate(String startDate);

  public abstract void setEndDate(String endDate);

  public abstract String getStartDate();

  public abstract String getEndDate();

  public abstract boolean isDisabled();

  public abstract void setDisabled(boolean disabled);

  public abstract void setComponentType(ComponentType type);

  public abstract boolean isFixed();

  public abstract void setFixed(boolean fixed);
}
