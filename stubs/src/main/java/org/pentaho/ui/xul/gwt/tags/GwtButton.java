// Stand-in for the XUL toolkit's GWT button: a GWT Button labelled by label; a click runs onclick.
package org.pentaho.ui.xul.gwt.tags;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;

import org.pentaho.ui.xul.components.XulButton;
import org.pentaho.ui.xul.gwt.GwtXulComponent;
import org.pentaho.ui.xul.stereotype.Bindable;

public class GwtButton extends GwtXulComponent implements XulButton {

  public GwtButton() {
    super("button", new Button()); //$NON-NLS-1$
    ((Button) widget).addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        invoke("onclick"); //$NON-NLS-1$
      }
    });
  }

  @Override
  public void setAttribute(String name, String value) {
    super.setAttribute(name, value);
    if ("label".equals(name)) { //$NON-NLS-1$
      ((Button) widget).setText(value);
    } else if ("disabled".equals(name)) { //$NON-NLS-1$
      ((Button) widget).setEnabled(!"true".equals(value)); //$NON-NLS-1$
    }
  }

  @Bindable
  public void setDisabled(boolean disabled) {
    setAttribute("disabled", String.valueOf(disabled)); //$NON-NLS-1$
  }

  @Bindable
  public boolean isDisabled() {
    return !((Button) widget).isEnabled();
  }
}
