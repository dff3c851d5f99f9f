/*
 * Holds the parsed form of an HTML template: the doctype cut from the front, the widgets found in
 * the markup and the ordered segments the text is split into. TemplateParser fills it through
 * addWidget and addSegment, and getSegments returns the live list, which splitIncludes edits in
 * place.
 */
package org.pentaho.dashboards.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Template implements Serializable, ContentHolder {

  private static final long serialVersionUID = 9052602197979193223L;

  private String name;
  private String doctype = "";
  private List<Widget> widgets = new ArrayList<Widget>();
  private List<TemplateSegment> segments = new ArrayList<TemplateSegment>();
  
  public Template() {}

  public void addWidget(Widget widget) {
    widgets.add(widget);
  }

  public Widget getWidget(int index) {
    if ((index >= 0) && (index < widgets.size())) {
      return widgets.get(index);
    }
    return null;
  }

  /**
   * Linear search in insertion order that returns the first widget with a matching content name,
   * or null when none matches.
   */
  public Widget findWidget(String contentName) {
    for (Widget widget : widgets) {
      if (widget.getContentName().equals(contentName)) {
        return widget;
      }
    }
    return null;
  }

  public void addSegment(TemplateSegment segment) {
    segments.add(segment);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<Widget> getWidgets() {
    return widgets;
  }

  public List<TemplateSegment> getSegments() {
    return segments;
  }

  public String getDoctype() {
    return doctype;
  }

  public void setDoctype(String doctype) {
    this.doctype = doctype;
  }

}
