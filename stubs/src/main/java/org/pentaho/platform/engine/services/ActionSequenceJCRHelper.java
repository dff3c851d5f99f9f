// Stand-in for the platform's action-sequence loader: reads an .xaction of the repository for its inputs and outputs.
package org.pentaho.platform.engine.services;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.pentaho.platform.api.engine.IActionParameter;
import org.pentaho.platform.api.engine.IActionSequence;
import org.pentaho.platform.engine.services.actionsequence.ActionParameterSource;
import org.pentaho.platform.repository2.unified.fileio.RepositoryFileInputStream;

public class ActionSequenceJCRHelper {

  /**
   * Reads the .xaction at the repository path: each child of &lt;inputs&gt; and &lt;outputs&gt; is a parameter
   * named by its element, with a type attribute, an optional &lt;default-value&gt;, &lt;sources&gt; (each child: a
   * provider name holding the parameter name it gives) and, for outputs, &lt;destinations&gt;.
   */
  public IActionSequence getActionSequence(String path, int loggingLevel, int actionOperation)
      throws IOException, DocumentException {
    // Unlike the platform's loader, which builds the whole sequence with its actions, this one
    // ignores loggingLevel and actionOperation and reads only inputs and outputs.
    Element root;
    try (InputStream in = new RepositoryFileInputStream(path)) {
      root = new SAXReader().read(in).getRootElement();
    }
    final Map<String, IActionParameter> inputs = parameters(root.element("inputs"));
    final Map<String, IActionParameter> outputs = parameters(root.element("outputs"));
    return new IActionSequence() {
      public Map<String, IActionParameter> getOutputDefinitions() {
        return outputs;
      }

      public Map<String, IActionParameter> getInputDefinitionsForParameterProvider(String providerName) {
        Map<String, IActionParameter> fed = new LinkedHashMap<String, IActionParameter>();
        for (IActionParameter input : inputs.values()) {
          for (Object source : input.getVariables()) {
            if (providerName.equals(((ActionParameterSource) source).getSourceName())) {
              fed.put(input.getName(), input);
            }
          }
        }
        return fed;
      }
    };
  }

  @SuppressWarnings("unchecked")
  private static Map<String, IActionParameter> parameters(Element parent) {
    Map<String, IActionParameter> parameters = new LinkedHashMap<String, IActionParameter>();
    if (parent == null) {
      return parameters;
    }
    for (Element element : (List<Element>) parent.elements()) {
      List<ActionParameterSource> sources = new ArrayList<ActionParameterSource>();
      Element sourcesElement = element.element("sources");
      if (sourcesElement != null) {
        for (Element source : (List<Element>) sourcesElement.elements()) {
          sources.add(new ActionParameterSource(source.getName(), source.getTextTrim()));
        }
      }
      Element destinations = element.element("destinations");
      parameters.put(element.getName(), new Parameter(element.getName(), element.attributeValue("type"),
          element.element("default-value"), sources, destinations != null && !destinations.elements().isEmpty()));
    }
    return parameters;
  }

  private static class Parameter implements IActionParameter {

    private final String name;
    private final String type;
    private final Element defaultValue;
    private final List<ActionParameterSource> sources;
    private final boolean output;

    Parameter(String name, String type, Element defaultValue, List<ActionParameterSource> sources, boolean output) {
      this.name = name;
      this.type = type;
      this.defaultValue = defaultValue;
      this.sources = sources;
      this.output = output;
    }

    public String getName() {
      return name;
    }

    public String getType() {
      return type;
    }

    public boolean hasDefaultValue() {
      return defaultValue != null;
    }

    /**
     * This returns only the trimmed text of the default, because no value can be set on these
     * parameters.
     */
    public Object getValue() {
      return defaultValue != null ? defaultValue.getTextTrim() : null;
    }

    public List<?> getVariables() {
      return sources;
    }

    public boolean isOutputParameter() {
      return output;
    }
  }
}
