// Stand-in for the plug-in framework's environment, registered at start.
package pt.webdetails.cpf;

public class PluginEnvironment {

  /** Nothing asks for the environment back, so it is not kept. */
  public static void init(PluginEnvironment pluginEnvironment) {
  }
}
