// Stand-in for the XUL toolkit's GWT prompt box: a confirm box with a text field; the field's text
// is the close value.
package org.pentaho.ui.xul.gwt.tags;

import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import org.pentaho.ui.xul.components.XulPromptBox;

public class GwtPromptBox extends GwtConfirmBox implements XulPromptBox {

  private final TextBox textbox = new TextBox();

  public GwtPromptBox() {
    super("promptbox"); //$NON-NLS-1$
  }

  public void setValue(String value) {
    textbox.setText(value);
  }

  @Override
  protected Widget input() {
    return textbox;
  }

  @Override
  protected Object value() {
    return textbox.getText();
  }
}
