/*
 * Makes filter widgets for component types. createModel delegates to createWidget and casts the
 * result to ComponentModel, so a caller asking this provider for a model gets a new FilterWidget
 * whose type is the type's name.
 */
package org.pentaho.dashboards.filter.model;

import java.io.Serializable;

import org.pentaho.dashboards.bridge.Command.ComponentType;
import org.pentaho.dashboards.bridge.ComponentProvider;
import org.pentaho.dashboards.bridge.model.ComponentModel;

public class FilterWidgetFactory implements Serializable, ComponentProvider {
  private static final long serialVersionUID = -7787167166546271017L;
  
  /**
   * The type's name (getName) is what create stores as the widget's type.
   */
  public final FilterWidget createWidget(ComponentType type) {
    return FilterWidget.create(type.getName());
  }

  @Override
  public ComponentModel createModel(ComponentType type) {
    return (ComponentModel) createWidget(type);
  }
  
}
