/*
 * Placeholder for a script insertion point; scriptTag records which marker comment produced it,
 * either the plugin-scripts tag or the dashboard-script tag.
 */
package org.pentaho.dashboards.template;

import java.io.Serializable;

public class ScriptSegment extends TemplateSegment implements Serializable {
  private static final long serialVersionUID = -371778719656045646L;

  private String scriptTag;

  public ScriptSegment(Template template, String scriptTag) {
    super(template);
    this.scriptTag = scriptTag;
  }

  @Override
  public String getContent() {
    return "";
  }

  public String getScriptTag() {
    return scriptTag;
  }

}
