/*
 * Contract for POV option sources: the rows for a session, whether rows carry a separate value,
 * and a JSON description.
 */
package org.pentaho.dashboards.pov;

import org.pentaho.commons.connection.IPentahoResultSet;
import org.pentaho.platform.api.engine.IPentahoSession;

public interface OptionProvider {
  IPentahoResultSet getResultSet(IPentahoSession session);

  boolean hasValue();

  org.pentaho.platform.util.JsonObject buildOptions();
}
