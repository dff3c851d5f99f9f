/*
 * A horizontal container that fills either {flex} or {width} in its template, never both.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.containers.XulHbox;
import org.pentaho.ui.xul.dom.Element;

public class ThemeHBox extends ThemeContainer implements Serializable, XulHbox {
  private static final long serialVersionUID = -4463839229180406208L;

  public ThemeHBox(final Element self, final XulComponent parent, final XulDomContainer container, final String tag) {
    super(tag);
  }

  @Override
  protected String replaceProperties(final String template) {
    String newHTML = null;
    int flexVal = getFlex();
    int width = getWidth();

    // With a positive flex, {flex} becomes the getFlex() value plus "%", so 2 gives "2%", and
    // {width} is left as is; otherwise {width} becomes the bare width number and {flex} is left.
    if (flex > 0) {
      newHTML = template.replace("{flex}", Integer.toString(flexVal) + "%");
    } else {
      newHTML = template.replace("{width}", Integer.toString(width));
    }

    return newHTML;
  }

}
