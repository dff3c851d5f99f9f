// Stand-in for the XUL toolkit's GWT image: a GWT Image showing src.
package org.pentaho.ui.xul.gwt.tags;

import com.google.gwt.user.client.ui.Image;

import org.pentaho.ui.xul.components.XulImage;
import org.pentaho.ui.xul.gwt.GwtXulComponent;
import org.pentaho.ui.xul.stereotype.Bindable;

public class GwtImage extends GwtXulComponent implements XulImage {

  public GwtImage() {
    super("image", new Image()); //$NON-NLS-1$
  }

  @Bindable
  public void setSrc(String src) {
    setAttribute("src", src); //$NON-NLS-1$
    if (src != null) {
      ((Image) widget).setUrl(src);
    }
  }

  @Bindable
  public String getSrc() {
    return getAttributeValue("src"); //$NON-NLS-1$
  }
}
