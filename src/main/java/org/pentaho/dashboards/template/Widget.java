/*
 * Records one widget found in template markup: its content name and the ids of its container, box
 * and title elements. TemplateParser leaves boxId and titleId null when it finds no matching
 * element, but names such as widget3 still get a generated title id.
 */
package org.pentaho.dashboards.template;

import java.io.Serializable;

public class Widget implements Serializable {
  
  private static final long serialVersionUID = -2646637521383372121L;
  
  private String contentName;
  private String id;
  private String titleId;
  private String boxId;

  public Widget() {
  }

  public String getContentName() {
    return contentName;
  }

  public void setContentName(String contentName) {
    this.contentName = contentName;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitleId() {
    return titleId;
  }

  public void setTitleId(String titleId) {
    this.titleId = titleId;
  }

  public void setBoxId(String boxId) {
    this.boxId = boxId;
  }

  public String getBoxId() {
    return boxId;
  }

}
