// Stand-in for the data-access engine's data access: a query on a connection, its parameters and output columns.
package pt.webdetails.cda.dataaccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import pt.webdetails.cda.connections.Connection;
import pt.webdetails.cda.exporter.ExportedQueryResult;
import pt.webdetails.cda.settings.CdaSettings;

public abstract class SimpleDataAccess {

  private final String id;
  private final String connectionId;
  private final String query;
  private final List<Integer> outputs = new ArrayList<Integer>();
  private List<Parameter> parameters = new ArrayList<Parameter>();

  public SimpleDataAccess(String id, String name, String connectionId, String query) {
    this.id = id;
    this.connectionId = connectionId;
    this.query = query;
  }

  public String getId() {
    return id;
  }

  /** Indexes of the columns to give, in their order; all columns when empty. */
  public List<Integer> getOutputs() {
    return outputs;
  }

  public void setParameters(List<Parameter> parameters) {
    this.parameters = parameters;
  }

  /**
   * Runs the query with each parameter's value: the option of its name if given (a text is read by the parameter's
   * type), else its own value.
   */
  public ExportedQueryResult doQuery(CdaSettings settings, Map<String, Object> options) throws Exception {
    Map<String, Object> values = new HashMap<String, Object>();
    for (Parameter parameter : parameters) {
      Object value = options.containsKey(parameter.getName()) ? options.get(parameter.getName()) : parameter.getValue();
      values.put(parameter.getName(), value instanceof String ? parameter.getType().parse((String) value) : value);
    }
    ExportedQueryResult result = performQuery(settings.getConnection(connectionId), query, values);
    return outputs.isEmpty() ? result : result.select(outputs);
  }

  protected abstract ExportedQueryResult performQuery(Connection connection, String query, Map<String, Object> values)
      throws Exception;
}
