// Stand-in for the platform's audit trail: each audit record becomes one log line.
package org.pentaho.platform.engine.core.audit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.ILogger;

/**
 * The logger argument is ignored here, and the record only becomes a log line rather than an audit
 * entry.
 */
public class AuditHelper {

  private static final Log LOG = LogFactory.getLog( AuditHelper.class );

  public static void audit( String instanceId, String userId, String actionName, String objectType,
      String processId, String messageType, String message, String value, float duration, ILogger logger ) {
    LOG.info( "audit: instance=" + instanceId + " user=" + userId + " action=" + actionName + " object="
        + objectType + " process=" + processId + " type=" + messageType + " message=" + message + " value="
        + value + " duration=" + duration );
  }
}
