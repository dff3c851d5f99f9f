// Stand-in for the platform's plug-in lifecycle exception.
package org.pentaho.platform.api.engine;

public class PluginLifecycleException extends Exception {

  private static final long serialVersionUID = 1L;
}
