package org.pentaho.dashboards.pov;

import java.io.Serializable;

import org.pentaho.commons.connection.IPentahoResultSet;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.dashboards.model.ThemeRef;
import org.pentaho.platform.api.engine.IPentahoSession;

/**
 * Renders the options as an HTML select. With ajax set, only the option elements are written,
 * without the table and select wrapper.
 */
public class SelectPovRenderer extends AbstractPovRenderer implements Serializable {

  private static final long serialVersionUID = 1625484058355170586L;

  public void appendTo(ThemeRef theme, IPentahoSession session, StringBuilder sb, boolean ajax) {
    IPentahoResultSet rs = getPov().getOptionProvider().getResultSet(session);

    // Stays null unless exactly one broadcast name exists. String.valueOf then writes the text null
    // into the handler.
    String property = null;
    if (getPov().getBroadcastNames().size() == 1) {
      property = getPov().getBroadcastNames().toArray(new String[1])[0];
    }

    if (!ajax) {
      sb.append("<!-- start SelectPovRenderer -->\n")
      .append("<table>\n");

      if (getPov().isShowTitle()) {
        sb.append("<tr>\n")
        .append("<td>").append(escapeHtml(String.valueOf(getPov().getTitle()))).append("</td>\n")
        .append("</tr>\n");
      }

      sb.append("<tr>\n")
      .append("<td>\n")
      .append("<select id=\"")
      .append(escapeHtml(String.valueOf(getPov().getId())))
      .append("\" onChange=\"pentahoDashboardController.povChanged( '")
      .append(escapeHtml(escapeJsString(String.valueOf(property)))).append("', this.options[this.selectedIndex].value );")
      .append("\" class=\"POV_Select\">\n");
    }

    // rsCount drives the odd/even striping. The empty option counts as row 0, so the first data
    // row after it becomes even.
    int rsCount = 0;
    if (this.getIncludeEmpty()) {
      sb.append("<option value=\"\" class=\"POV_select_option POV_select_option_odd\">").append(Messages.getMessage("PovRenderer.USER_EMPTY_OPTION")).append("</option>\n");
      rsCount++;
    }

    if (rs != null) {
      rs.beforeFirst();

      Object[] povCursor = rs.next();

      while (povCursor != null) {
        // A row that throws, for example because of a null cell, is skipped without advancing the
        // stripe count, and the part of its option tag already in sb is taken back.
        int rowStart = sb.length();
        try {
          sb.append("<option class=\"POV_select_option POV_select_option_");
          sb.append((rsCount % 2 == 0) ? "odd\"" : "even\"");
          // Two-column rows submit column 1 and display column 0. Single-column rows use the label
          // for both.
          if (povCursor.length > 1) {
            sb.append(" value=\"").append(escapeHtml(povCursor[1].toString())).append("\">");
          } else {
            sb.append(" value=\"").append(escapeHtml(povCursor[0].toString())).append("\">");
          }
          sb.append(escapeHtml(povCursor[0].toString())).append("</option>\n");
          rsCount++;
        } catch (Exception e) {
          // failed to render this POV value
          sb.setLength(rowStart);
        }
        povCursor = rs.next();
      }
    }

    if (!ajax) {
      sb.append("</select>\n");

      sb.append("</td>\n").append("</tr>\n").append("</table>\n").append("<!-- end SelectPovRenderer -->\n");
    }
  }

  // escapes text for use in HTML content and attribute values
  private static String escapeHtml(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  // escapes text for use inside a single-quoted JavaScript string literal
  private static String escapeJsString(String text) {
    return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }

  public org.pentaho.platform.util.JsonObject getControl() {
    org.pentaho.platform.util.JsonObject control = new org.pentaho.platform.util.JsonObject("SelectControl");
    // includeempty tells whether appendTo writes the empty option.
    control.setProperty("includeempty", Boolean.toString(this.getIncludeEmpty()));

    return control;
  }

  public String getElementId() {
    return "";
  }

}
