// Stand-in for the XUL toolkit's GWT label: its value is the text of a GWT Label, its tooltiptext the
// Label's title.
package org.pentaho.ui.xul.gwt.tags;

import com.google.gwt.user.client.ui.Label;

import org.pentaho.ui.xul.components.XulLabel;
import org.pentaho.ui.xul.gwt.GwtXulComponent;
import org.pentaho.ui.xul.stereotype.Bindable;

public class GwtLabel extends GwtXulComponent implements XulLabel {

  public GwtLabel() {
    super("label", new Label()); //$NON-NLS-1$
  }

  @Override
  public void setAttribute(String name, String value) {
    super.setAttribute(name, value);
    if ("value".equals(name)) { //$NON-NLS-1$
      ((Label) widget).setText(value);
    } else if ("tooltiptext".equals(name)) { //$NON-NLS-1$
      widget.setTitle(value);
    }
  }

  @Bindable
  public void setValue(String value) {
    setAttribute("value", value); //$NON-NLS-1$
  }

  @Bindable
  public String getValue() {
    return getAttributeValue("value"); //$NON-NLS-1$
  }

  @Bindable
  public void setTooltiptext(String text) {
    setAttribute("tooltiptext", text); //$NON-NLS-1$
  }

  @Bindable
  public String getTooltiptext() {
    return getAttributeValue("tooltiptext"); //$NON-NLS-1$
  }
}
