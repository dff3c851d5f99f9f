// Stand-in for the platform's request context: the web application's context path.
package org.pentaho.platform.api.engine;

public interface IPentahoRequestContext {

  /** The context path, ending in '/'. */
  String getContextPath();
}
