// Stand-in for the platform's action sequence: the inputs and outputs of an .xaction.
package org.pentaho.platform.api.engine;

import java.util.Map;

public interface IActionSequence {

  /** Outputs by name. */
  Map<String, IActionParameter> getOutputDefinitions();

  /** Inputs by name that have a source from the given parameter provider ("request"). */
  Map<String, IActionParameter> getInputDefinitionsForParameterProvider(String providerName);
}
