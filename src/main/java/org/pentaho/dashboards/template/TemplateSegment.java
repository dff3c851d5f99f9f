/*
 * Base for template segments: each keeps its owning template, and subclasses supply getContent.
 */
package org.pentaho.dashboards.template;

public abstract class TemplateSegment {
  private Template template;

  public TemplateSegment(Template template) {
    this.template = template;
  }

  public abstract String getContent();

  protected Template getTemplate() {
    return template;
  }
}
