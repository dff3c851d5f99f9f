// Stand-in for the XUL toolkit's GWT message box: open() shows the title and message in a modal GWT
// DialogBox with an accept button, and a cancel button where a cancel label is set. Closing tells
// the dialog callbacks the status and the box's value.
package org.pentaho.ui.xul.gwt.tags;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import org.pentaho.gwt.widgets.client.dialogs.GlassPane;
import org.pentaho.ui.xul.components.XulMessageBox;
import org.pentaho.ui.xul.gwt.GwtXulComponent;
import org.pentaho.ui.xul.util.XulDialogCallback;
import org.pentaho.ui.xul.util.XulDialogCallback.Status;

public class GwtMessageBox extends GwtXulComponent implements XulMessageBox {

  private String title;
  private String message;
  protected String acceptLabel = "OK"; //$NON-NLS-1$
  protected String cancelLabel;
  protected final List<XulDialogCallback<?>> callbacks = new ArrayList<XulDialogCallback<?>>();

  public GwtMessageBox() {
    this("messagebox"); //$NON-NLS-1$
  }

  protected GwtMessageBox(String tagName) {
    super(tagName, null);
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void open() {
    final DialogBox box = new DialogBox(false, true);
    box.setText(title);
    VerticalPanel panel = new VerticalPanel();
    panel.add(new Label(message));
    if (input() != null) {
      panel.add(input());
    }
    HorizontalPanel buttons = new HorizontalPanel();
    buttons.add(button(box, acceptLabel, Status.ACCEPT));
    if (cancelLabel != null) {
      buttons.add(button(box, cancelLabel, Status.CANCEL));
    }
    panel.add(buttons);
    box.setWidget(panel);
    box.center();
    GlassPane.getInstance().show();
  }

  /** The field shown under the message, or null. */
  protected Widget input() {
    return null;
  }

  /** The value the callbacks receive on close. */
  protected Object value() {
    return null;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private Button button(final DialogBox box, String label, final Status status) {
    return new Button(label, new ClickHandler() {
      public void onClick(ClickEvent event) {
        box.hide();
        GlassPane.getInstance().hide();
        for (XulDialogCallback callback : callbacks) {
          callback.onClose(GwtMessageBox.this, status, value());
        }
      }
    });
  }
}
