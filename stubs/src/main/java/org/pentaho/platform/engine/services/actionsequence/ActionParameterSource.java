// Stand-in for the platform's action-parameter source: a provider name and the parameter name it gives.
package org.pentaho.platform.engine.services.actionsequence;

public class ActionParameterSource {

  private final String sourceName;
  private final String value;

  public ActionParameterSource(String sourceName, String value) {
    this.sourceName = sourceName;
    this.value = value;
  }

  public String getSourceName() {
    return sourceName;
  }

  public String getValue() {
    return value;
  }
}
