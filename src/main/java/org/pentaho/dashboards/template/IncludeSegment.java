/*
 * Marks an include point in template text; splitIncludes creates one per matched include tag,
 * storing the fixed include tag, the trimmed path and whether the tag used the edit prefix.
 */
package org.pentaho.dashboards.template;

import java.io.Serializable;

public class IncludeSegment extends TemplateSegment implements Serializable {
  private static final long serialVersionUID = -6465396826844185866L;

  private String tag;
  private String path;
  private boolean editable;

  public IncludeSegment(Template template, String tag, String path, boolean editable) {
    super(template);
    this.tag = tag;
    this.path = path;
    this.editable = editable;
  }

  @Override
  public String getContent() {
    // Carries no text of its own; the included content is named only by the path.
    return "";
  }

  public String getTag() {
    return tag;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public boolean isEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }
}
