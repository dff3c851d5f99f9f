/*
 * Placeholder for the point where the dashboard theme goes; the parser adds it where it cuts out
 * the theme marker comment.
 */
package org.pentaho.dashboards.template;

import java.io.Serializable;

public class ThemeSegment extends TemplateSegment implements Serializable {

  private static final long serialVersionUID = -1173757961607725154L;

  public ThemeSegment(Template template) {
    super(template);
  }

  @Override
  public String getContent() {
    return "";
  }

}
