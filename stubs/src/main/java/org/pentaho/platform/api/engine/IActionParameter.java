// Stand-in for the platform's action-sequence parameter: an input or output of an .xaction.
package org.pentaho.platform.api.engine;

import java.util.List;

public interface IActionParameter {

  String getName();

  String getType();

  boolean hasDefaultValue();

  /** The default value, or null. */
  Object getValue();

  /** The sources that feed the parameter (ActionParameterSource). */
  List<?> getVariables();

  /** True for an output that has destinations; an output without any is a content-link parameter. */
  boolean isOutputParameter();
}
