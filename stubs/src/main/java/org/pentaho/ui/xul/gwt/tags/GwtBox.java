// Stand-in for the XUL toolkit's GWT boxes (window, box, vbox, hbox): a panel of the children.
package org.pentaho.ui.xul.gwt.tags;

import com.google.gwt.user.client.ui.Widget;

import org.pentaho.ui.xul.XulContainer;
import org.pentaho.ui.xul.gwt.GwtXulComponent;

public class GwtBox extends GwtXulComponent implements XulContainer {

  public GwtBox(String tagName, Widget panel) {
    super(tagName, panel);
  }
}
