// Stand-in for the XUL toolkit's GWT dialog: a modal GWT DialogBox around the children, titled by
// the title attribute, with one button for each name in buttons ("accept,cancel"), labelled by
// buttonlabel<name>. A button runs the XUL's ondialog<name> expression, or else hides the dialog.
package org.pentaho.ui.xul.gwt.tags;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import org.pentaho.gwt.widgets.client.dialogs.GlassPane;
import org.pentaho.ui.xul.containers.XulDialog;
import org.pentaho.ui.xul.gwt.GwtXulComponent;

public class GwtDialog extends GwtXulComponent implements XulDialog {

  private DialogBox box;

  public GwtDialog() {
    super("dialog", new VerticalPanel()); //$NON-NLS-1$
  }

  /** The id stays off the dialog's elements: the page may hold an element of that id. */
  @Override
  public void setAttribute(String name, String value) {
    super.setAttribute(name, value);
    if ("id".equals(name)) { //$NON-NLS-1$
      widget.getElement().removeAttribute("id"); //$NON-NLS-1$
    }
  }

  public void show() {
    if (box == null) {
      box = new DialogBox(false, true);
      VerticalPanel outer = new VerticalPanel();
      outer.add(widget);
      HorizontalPanel buttons = new HorizontalPanel();
      String names = getAttributeValue("buttons"); //$NON-NLS-1$
      for (String part : (names == null ? "" : names).split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
        final String name = part.trim();
        if (name.length() == 0) {
          continue;
        }
        String label = getAttributeValue("buttonlabel" + name); //$NON-NLS-1$
        buttons.add(new Button(label == null ? name : label, new ClickHandler() {
          public void onClick(ClickEvent event) {
            String expression = getAttributeValue("ondialog" + name); //$NON-NLS-1$
            if (expression == null) {
              hide();
            } else {
              container.invoke(expression);
            }
          }
        }));
      }
      outer.add(buttons);
      box.setWidget(outer);
    }
    box.setText(getAttributeValue("title")); //$NON-NLS-1$
    box.center();
    GlassPane.getInstance().show();
  }

  public void hide() {
    if (box != null && box.isShowing()) {
      box.hide();
      GlassPane.getInstance().hide();
    }
  }
}
