/*
 * Placeholder for the page title, added by the parser right after the text that ends with the
 * opening title tag.
 */
package org.pentaho.dashboards.template;

import java.io.Serializable;

public class TitleSegment extends TemplateSegment implements Serializable {

  private static final long serialVersionUID = 470794365388555585L;

  public TitleSegment(Template template) {
    super(template);
  }

  @Override
  public String getContent() {
    return "";
  }

}
