package org.pentaho.dashboards.bridge;

import java.util.List;
import java.util.Vector;

import org.pentaho.ui.xul.XulEventSourceAdapter;
import org.pentaho.ui.xul.stereotype.Bindable;

/**
 * Bindable row of the parameter table. The value is the static value, or for a dynamic parameter
 * its source, which is then also the dynamic name; the dynamic value is the widget's current value.
 */
public class Parameter extends XulEventSourceAdapter {

  public enum ParameterType {
    STATIC, DYNAMIC
  }

  /**
   * One available dynamic source, from a "name;value" entry.
   */
  public static class ParameterOption {
    private final String name;
    private final String value;

    public ParameterOption(String name, String value) {
      this.name = name;
      this.value = value;
    }
  }

  private final String name;
  private final ParameterType type;
  private final String dynamicName;
  private final String dynamicValue;
  private final Vector<ParameterOption> options;
  private String value;

  public Parameter(String name, ParameterType type, String value, List<ParameterOption> options, String dynamicValue) {
    this.name = name;
    this.type = type;
    this.value = value;
    this.dynamicName = type == ParameterType.DYNAMIC ? value : null;
    this.dynamicValue = dynamicValue;
    this.options = new Vector<ParameterOption>(options);
  }

  /**
   * The dynamic value is the value too.
   */
  public Parameter(String name, ParameterType type, String value, List<ParameterOption> options) {
    this(name, type, value, options, value);
  }

  @Bindable
  public String getName() {
    return name;
  }

  @Bindable
  public ParameterType getType() {
    return type;
  }

  @Bindable
  public String getValue() {
    return value;
  }

  /**
   * Announced as "_value_", the name PropertiesPanelMapper listens for.
   */
  @Bindable
  public void setValue(String value) {
    String oldVal = this.value;
    this.value = value;
    firePropertyChange("_value_", oldVal, value);
  }

  @Bindable
  public String getDynamicName() {
    return dynamicName;
  }

  @Bindable
  public String getDynamicValue() {
    return dynamicValue;
  }

  @Bindable
  public Vector<ParameterOption> getOptions() {
    return options;
  }
}
