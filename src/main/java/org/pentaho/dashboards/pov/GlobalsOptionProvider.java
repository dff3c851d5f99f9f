/*
 * Supplies POV options from a result set stored under a fixed id. It looks first in the session
 * attribute of that name, then in the platform's global parameters. Its JSON form carries only the
 * id, not the rows.
 */
package org.pentaho.dashboards.pov;

import java.io.Serializable;

import org.pentaho.commons.connection.IPentahoResultSet;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoSystem;

public class GlobalsOptionProvider implements Serializable, OptionProvider {

  private static final long serialVersionUID = 6587519709573494437L;

    private String listId;

    public GlobalsOptionProvider(String id) {
        listId = id;
    }

    public IPentahoResultSet getResultSet(IPentahoSession session) {
        Object list = session.getAttribute(listId);

        // A session value that is not a result set, null included, falls through to the global
        // lookup; null is returned when neither place holds a result set.
        if (list instanceof IPentahoResultSet) {
          return (IPentahoResultSet)list;
        } else {
          list = PentahoSystem.getGlobalParameters().getParameter(listId);

          if (list instanceof IPentahoResultSet) {
            return (IPentahoResultSet)list;
          }
        }
        return null;
      }

    public org.pentaho.platform.util.JsonObject buildOptions() {
      org.pentaho.platform.util.JsonObject object = new org.pentaho.platform.util.JsonObject("GlobalsOptionProvider");
      object.setProperty("listid", listId);
      return object;
    }

    public boolean hasValue() {
      return true;
    }

}
