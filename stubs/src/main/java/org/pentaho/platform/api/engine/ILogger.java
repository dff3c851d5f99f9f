// Stand-in for the platform's logger type: marks the objects that log for the platform.
package org.pentaho.platform.api.engine;

public interface ILogger {
}
