// Stand-in for the data-access plug-in's environment (a singleton).
package pt.webdetails.cda;

import pt.webdetails.cpf.PluginEnvironment;

public class CdaPluginEnvironment extends PluginEnvironment {

  private static final CdaPluginEnvironment INSTANCE = new CdaPluginEnvironment();

  public static CdaPluginEnvironment getInstance() {
    return INSTANCE;
  }
}
