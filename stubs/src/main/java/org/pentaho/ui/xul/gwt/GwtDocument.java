// Stand-in for the XUL toolkit's GWT document: finds components by id and creates them by tag.
package org.pentaho.ui.xul.gwt;

import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.dom.Document;
import org.pentaho.ui.xul.gwt.tags.GwtBox;
import org.pentaho.ui.xul.gwt.tags.GwtButton;
import org.pentaho.ui.xul.gwt.tags.GwtCheckbox;
import org.pentaho.ui.xul.gwt.tags.GwtConfirmBox;
import org.pentaho.ui.xul.gwt.tags.GwtDialog;
import org.pentaho.ui.xul.gwt.tags.GwtImage;
import org.pentaho.ui.xul.gwt.tags.GwtLabel;
import org.pentaho.ui.xul.gwt.tags.GwtMessageBox;
import org.pentaho.ui.xul.gwt.tags.GwtPromptBox;
import org.pentaho.ui.xul.gwt.tags.GwtTabbox;
import org.pentaho.ui.xul.gwt.tags.GwtTextbox;
import org.pentaho.ui.xul.gwt.tags.GwtTree;

/**
 * Lookups go through a root that package code sets with setRoot, so getElementById gives null
 * until then. The tags window, box, vbox and tabpanel get a vertical panel, hbox gets a horizontal
 * panel, and tabs, tab and tabpanels get no panel. Any other unlisted tag throws XulException, and
 * each new component is tied to this document's container.
 */
public class GwtDocument implements Document {

  private final GwtXulDomContainer container;

  private GwtXulComponent root;

  GwtDocument(GwtXulDomContainer container) {
    this.container = container;
  }

  void setRoot(GwtXulComponent root) {
    this.root = root;
  }

  public GwtXulComponent getRootElement() {
    return root;
  }

  public XulComponent getElementById(String id) {
    return root == null ? null : root.getElementById(id);
  }

  public XulComponent createElement(String tagName) throws XulException {
    GwtXulComponent component;
    switch (tagName) {
      case "window": //$NON-NLS-1$
      case "box": //$NON-NLS-1$
      case "vbox": //$NON-NLS-1$
      case "tabpanel": //$NON-NLS-1$
        component = new GwtBox(tagName, new VerticalPanel());
        break;
      case "hbox": //$NON-NLS-1$
        component = new GwtBox(tagName, new HorizontalPanel());
        break;
      case "tabs": //$NON-NLS-1$
      case "tab": //$NON-NLS-1$
      case "tabpanels": //$NON-NLS-1$
        component = new GwtBox(tagName, null);
        break;
      case "tabbox": //$NON-NLS-1$
        component = new GwtTabbox();
        break;
      case "tree": //$NON-NLS-1$
        component = new GwtTree();
        break;
      case "treecols": //$NON-NLS-1$
        component = new GwtTree.Cols();
        break;
      case "treecol": //$NON-NLS-1$
        component = new GwtTree.Col();
        break;
      case "treerow": //$NON-NLS-1$
        component = new GwtTree.Row();
        break;
      case "textbox": //$NON-NLS-1$
        component = new GwtTextbox();
        break;
      case "button": //$NON-NLS-1$
        component = new GwtButton();
        break;
      case "checkbox": //$NON-NLS-1$
        component = new GwtCheckbox();
        break;
      case "image": //$NON-NLS-1$
        component = new GwtImage();
        break;
      case "label": //$NON-NLS-1$
        component = new GwtLabel();
        break;
      case "dialog": //$NON-NLS-1$
        component = new GwtDialog();
        break;
      case "messagebox": //$NON-NLS-1$
        component = new GwtMessageBox();
        break;
      case "confirmbox": //$NON-NLS-1$
        component = new GwtConfirmBox();
        break;
      case "promptbox": //$NON-NLS-1$
        component = new GwtPromptBox();
        break;
      default:
        throw new XulException("No component for the tag " + tagName); //$NON-NLS-1$
    }
    component.setXulDomContainer(container);
    return component;
  }

  public String getName() {
    return "document"; //$NON-NLS-1$
  }

  public String getAttributeValue(String name) {
    return null;
  }

  public void setAttribute(String name, String value) {
  }

  public Object getElementObject() {
    return root;
  }
}
