/*
 * Renders a dialog whose accept and cancel button labels and handlers come from element
 * attributes. getTemplate parses the inherited template as XML and replaces each element with a
 * non-empty pho:button attribute by the HTML of a freshly rendered ThemeButton. It then serializes
 * the result, and replaceProperties fills the dialog-level placeholders. Any exception while
 * loading, parsing or rebuilding the template turns the whole template into a localized message
 * text.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;
import java.util.List;

import org.dom4j.Document;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.dashboards.theme.xul.components.ThemeButton;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.containers.XulRoot;
import org.pentaho.ui.xul.dom.Element;

public class ThemeDialog extends ThemeWindow implements Serializable, XulRoot {

  private static final long serialVersionUID = -5252393078498592897L;

  /**
   * Set only through setTitle, unlike the button values, which are read from attributes on each
   * call; a null title fills {title} with "".
   */
  private String title;

  private String onDialogAccept;

  private String onDialogCancel;

  private String buttonLabelAccept;

  private String buttonLabelCancel;

  public static final String BUTTON_LABEL_ACCEPT_ATTR = "buttonlabelaccept";

  public static final String BUTTON_LABEL_CANCEL_ATTR = "buttonlabelcancel";

  public static final String ON_DIALOG_ACCEPT_ATTR = "ondialogaccept";

  public static final String ON_DIALOG_CANCEL_ATTR = "ondialogcancel";

  /**
   * Each placeholder is its attribute name in braces, for example "{buttonlabelaccept}".
   */
  public static final String BUTTON_LABEL_ACCEPT_PLACEHOLDER = "{" + BUTTON_LABEL_ACCEPT_ATTR + "}";

  public static final String BUTTON_LABEL_CANCEL_PLACEHOLDER = "{" + BUTTON_LABEL_CANCEL_ATTR + "}";

  public static final String ON_DIALOG_ACCEPT_PLACEHOLDER = "{" + ON_DIALOG_ACCEPT_ATTR + "}";

  public static final String ON_DIALOG_CANCEL_PLACEHOLDER = "{" + ON_DIALOG_CANCEL_ATTR + "}";

  // ~ Constructors ====================================================================================================

  public ThemeDialog(final Element self, final XulComponent parent, final XulDomContainer container, final String tag) {
    super(self, parent, container, tag);
  }

  @Override
  protected String replaceProperties(final String template) {

    // Null attribute values become empty strings.
    return template.replace(BUTTON_LABEL_ACCEPT_PLACEHOLDER, (getButtonLabelAccept() != null) ? getButtonLabelAccept() : "")
        .replace(BUTTON_LABEL_CANCEL_PLACEHOLDER, (getButtonLabelCancel() != null) ? getButtonLabelCancel() : "")
        .replace(ON_DIALOG_ACCEPT_PLACEHOLDER, (getOnDialogAccept() != null) ? getOnDialogAccept() : "")
        .replace(ON_DIALOG_CANCEL_PLACEHOLDER, (getOnDialogCancel() != null) ? getOnDialogCancel() : "").replace("{title}", (getTitle() != null) ? getTitle() : "");
  }

  @Override
  public String getTemplate() {
    String template = null;
    try {
      
      // Parsing the inherited template first lets button elements be located and swapped as XML
      // nodes; any failure here falls through to the catch.
      Document doc = XmlDocumentParser.parse(super.getTemplate());
      List<org.dom4j.Element> buttons = (List<org.dom4j.Element>) doc.selectNodes("//*[@pho:button!='']");
  
      for (org.dom4j.Element button : buttons) {
  
        // The button is never attached to the dialog's tree; it exists only to produce HTML with
        // this dialog's theme loader.
        ThemeButton themeBtn = new ThemeButton("button");
        String id = button.attributeValue("id");
  
        String type = button.attributeValue("button");
  
        String onCommand = "";
        // "accept" and "cancel" take the dialog's own label and handler attributes, and any other
        // value uses the element's label and oncommand. For example, a "save" button with label
        // Save and oncommand save() renders with label Save and onclick save().
        if (type.equals("accept")) {
          themeBtn.setLabel(getButtonLabelAccept());
          themeBtn.setOnclick(getOnDialogAccept());
        } else if (type.equals("cancel")) {
          themeBtn.setLabel(getButtonLabelCancel());
          themeBtn.setOnclick(getOnDialogCancel());
        } else {
          onCommand = button.attributeValue("oncommand");
          themeBtn.setLabel(button.attributeValue("label"));
          themeBtn.setOnclick(onCommand);
        }
  
        // Copying the id lets the rendered button keep the placeholder element's id.
        themeBtn.setId(id);
        StringBuilder html = new StringBuilder();
        themeBtn.setThemeLoader(this.getThemeLoader());
        themeBtn.getHtml(html);
  
        // The rendered HTML must be well-formed XML with one root element; otherwise parsing
        // throws and the whole template becomes the message text.
        Document btnHtml = XmlDocumentParser.parse(html.toString());
  
        List elements = button.getParent().elements();
        // Finds the placeholder's index among its siblings by identity. The rendered root is
        // inserted at that index through dom4j's live element list, and the placeholder, now
        // shifted one place right, is then removed.
        int pos = -1;
        int counter = 0;
        for (org.dom4j.Element el : (List<org.dom4j.Element>) elements) {
          if (el == button) {
            pos = counter;
            break;
          }
          counter++;
        }
  
        if (pos != -1) {
          elements.add(pos, btnHtml.getRootElement());
          button.getParent().remove(button);
        }
      }
  
      template = doc.asXML();
    } catch (Exception  e) {
      // On any exception the message text is returned in place of a template.
      template = Messages.getMessage("TemplateParser.INFO_0012_BAD_XUL_ELEMENT"); //$NON-NLS-1$
    }
    
    return template;
  }

  // ~ Methods =========================================================================================================

  public void setTitle(final String title) {
    this.title = title;
  }

  public String getTitle() {
    return this.title;
  }

  public String getOnDialogAccept() {
    return getAttributeValue(ON_DIALOG_ACCEPT_ATTR);
  }

  public String getOnDialogCancel() {
    return getAttributeValue(ON_DIALOG_CANCEL_ATTR);
  }

  public String getButtonLabelAccept() {
    return getAttributeValue(BUTTON_LABEL_ACCEPT_ATTR);
  }

  public String getButtonLabelCancel() {
    return getAttributeValue(BUTTON_LABEL_CANCEL_ATTR);
  }

}
