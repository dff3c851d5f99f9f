// Stand-in for the platform's plug-in lifecycle listener: called when the plug-in starts and stops.
package org.pentaho.platform.api.engine;

public interface IPluginLifecycleListener {

  void init() throws PluginLifecycleException;

  void loaded() throws PluginLifecycleException;

  void unLoaded() throws PluginLifecycleException;
}
