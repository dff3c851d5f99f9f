// Stand-in for the platform's chart renderer: an HTML block of the asked size carrying the chart's inputs.
package org.pentaho.platform.plugin.action.chartbeans;

import java.io.IOException;
import java.util.Map;
import org.owasp.encoder.Encode;
import org.pentaho.platform.api.engine.IPentahoSession;

public class ChartBeansGeneratorUtil {

  /** Draws nothing: the block holds the chart model, the data model and the click URL (if any) as attributes. */
  public static String createChartAsHtml(IPentahoSession session, Map<String, Object> parameters,
      String chartDataModel, String chartModel, int width, int height, String clickUrl) throws IOException {
    if (width <= 0 || height <= 0) {
      throw new IOException("Chart size must be positive: " + width + "x" + height);
    }
    StringBuilder html = new StringBuilder("<div class=\"chart\" style=\"width:").append(width)
        .append("px;height:").append(height).append("px\" data-chart-model=\"")
        .append(Encode.forHtmlAttribute(chartModel)).append("\" data-chart-data-model=\"")
        .append(Encode.forHtmlAttribute(chartDataModel)).append("\"");
    if (clickUrl != null) {
      html.append(" data-click-url=\"").append(Encode.forHtmlAttribute(clickUrl)).append("\"");
    }
    return html.append("></div>").toString();
  }
}
