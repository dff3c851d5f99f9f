// Stand-in for the data-access engine's query options: the data access to run and parameter values by name.
package pt.webdetails.cda.query;

import java.util.HashMap;
import java.util.Map;
import pt.webdetails.cda.exporter.ExporterEngine;

public class QueryOptions {

  private String dataAccessId;
  private final Map<String, Object> parameters = new HashMap<String, Object>();

  public String getDataAccessId() {
    return dataAccessId;
  }

  public void setDataAccessId(String dataAccessId) {
    this.dataAccessId = dataAccessId;
  }

  /** XML is the only export. */
  public void setOutputType(ExporterEngine.OutputType outputType) {
  }

  public void setParameter(String name, String value) {
    parameters.put(name, value);
  }

  public void addParameter(String name, Object value) {
    parameters.put(name, value);
  }

  public Map<String, Object> getParameters() {
    return parameters;
  }
}
