// Stand-in for the plug-in framework's environment: the one environment registered at start.
package pt.webdetails.cpf;

public class PluginEnvironment {

  private static PluginEnvironment environment;

  public static void init(PluginEnvironment pluginEnvironment) {
    environment = pluginEnvironment;
  }
}
