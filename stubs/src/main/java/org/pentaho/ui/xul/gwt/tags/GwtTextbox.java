// Stand-in for the XUL toolkit's GWT textbox: a GWT TextBox. Typing fires "value"; a value set by
// code or a binding fires nothing.
package org.pentaho.ui.xul.gwt.tags;

import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.TextBox;

import org.pentaho.ui.xul.components.XulTextbox;
import org.pentaho.ui.xul.gwt.GwtXulComponent;
import org.pentaho.ui.xul.stereotype.Bindable;

public class GwtTextbox extends GwtXulComponent implements XulTextbox {

  private String value = ""; //$NON-NLS-1$

  public GwtTextbox() {
    super("textbox", new TextBox()); //$NON-NLS-1$
    ((TextBox) widget).addKeyUpHandler(new KeyUpHandler() {
      public void onKeyUp(KeyUpEvent event) {
        edited();
      }
    });
    ((TextBox) widget).addValueChangeHandler(new ValueChangeHandler<String>() {
      public void onValueChange(ValueChangeEvent<String> event) {
        edited();
      }
    });
  }

  private void edited() {
    String old = value;
    value = ((TextBox) widget).getText();
    firePropertyChange("value", old, value); //$NON-NLS-1$
  }

  @Override
  public void setAttribute(String name, String value) {
    super.setAttribute(name, value);
    if ("value".equals(name)) { //$NON-NLS-1$
      setValue(value);
    }
  }

  @Bindable
  public String getValue() {
    return value;
  }

  @Bindable
  public void setValue(String value) {
    this.value = value == null ? "" : value; //$NON-NLS-1$
    ((TextBox) widget).setText(this.value);
  }

  public void setFocus() {
    ((TextBox) widget).setFocus(true);
  }
}
