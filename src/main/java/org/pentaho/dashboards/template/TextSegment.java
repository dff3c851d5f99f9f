/*
 * A run of literal template text between insertion points; splitIncludes scans these, and only
 * these, for include tags.
 */
package org.pentaho.dashboards.template;

import java.io.Serializable;

public class TextSegment extends TemplateSegment implements Serializable {

  private static final long serialVersionUID = 927909026709947187L;

  private String text;

  public TextSegment(String text, Template template) {
    super(template);
    this.text = text;
  }

  @Override
  public String getContent() {
    return text;
  }
}
