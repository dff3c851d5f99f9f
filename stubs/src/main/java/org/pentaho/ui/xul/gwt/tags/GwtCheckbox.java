// Stand-in for the XUL toolkit's GWT checkbox: a GWT CheckBox labelled by label. A click fires
// "checked" and runs command.
package org.pentaho.ui.xul.gwt.tags;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.CheckBox;

import org.pentaho.ui.xul.components.XulCheckbox;
import org.pentaho.ui.xul.gwt.GwtXulComponent;
import org.pentaho.ui.xul.stereotype.Bindable;

public class GwtCheckbox extends GwtXulComponent implements XulCheckbox {

  public GwtCheckbox() {
    super("checkbox", new CheckBox()); //$NON-NLS-1$
    ((CheckBox) widget).addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        firePropertyChange("checked", !isChecked(), isChecked()); //$NON-NLS-1$
        invoke("command"); //$NON-NLS-1$
      }
    });
  }

  @Override
  public void setAttribute(String name, String value) {
    super.setAttribute(name, value);
    if ("label".equals(name)) { //$NON-NLS-1$
      ((CheckBox) widget).setText(value);
    } else if ("checked".equals(name)) { //$NON-NLS-1$
      ((CheckBox) widget).setValue("true".equals(value)); //$NON-NLS-1$
    }
  }

  @Bindable
  public void setChecked(boolean checked) {
    ((CheckBox) widget).setValue(checked);
  }

  @Bindable
  public boolean isChecked() {
    return ((CheckBox) widget).getValue();
  }
}
