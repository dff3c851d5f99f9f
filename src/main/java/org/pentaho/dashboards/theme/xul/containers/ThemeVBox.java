/*
 * A vertical box that takes all of its behavior from ThemeContainer and adds only the XulVbox
 * type.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.containers.XulVbox;
import org.pentaho.ui.xul.dom.Element;

public class ThemeVBox extends ThemeContainer implements Serializable, XulVbox {

  private static final long serialVersionUID = -6910962362099811419L;

  /**
   * Only the tag name is passed on; the node, parent and DOM container are not kept.
   */
  public ThemeVBox(Element node, XulComponent parent, XulDomContainer  domContainer, String tagName){
    super(tagName);

  }
}
