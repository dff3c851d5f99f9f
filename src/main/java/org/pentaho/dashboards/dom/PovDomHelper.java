/*
 * Builds a Pov model from a pov-widget element by pairing an option provider, which supplies the
 * choices, with a renderer. parsePov reads optionprovider/type to choose between a fixed list of
 * options and a list named by id. It reads control/type to choose the renderer. Any other or
 * missing type throws IllegalArgumentException. The other public methods each parse one child
 * element and can also be called on their own.
 */
package org.pentaho.dashboards.dom;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.dashboards.pov.GlobalsOptionProvider;
import org.pentaho.dashboards.pov.ListOptionProvider;
import org.pentaho.dashboards.pov.OptionProvider;
import org.pentaho.dashboards.pov.Pov;
import org.pentaho.dashboards.pov.PovRenderer;
import org.pentaho.dashboards.pov.SelectPovRenderer;

public class PovDomHelper implements Serializable
{
  private static final long serialVersionUID = -7887563842791405595L;

  public PovDomHelper() {
  }

  public static Pov parsePov(Element widgetElement) {
    String id = XmlDocumentParser.getNodeText("id", widgetElement, null);//$NON-NLS-1$
    // parse option providers
    OptionProvider optionProvider = null;
    PovRenderer povRenderer = null;
    // An absent type reads as "", so an optionprovider element with no type reaches the
    // unsupported-type error.
    String optionProviderType = XmlDocumentParser.getNodeText("optionprovider/type", widgetElement, "");//$NON-NLS-1$ //$NON-NLS-2$
    Element optionProviderElement = (Element) widgetElement.selectSingleNode("optionprovider"); //$NON-NLS-1$ 
    if (optionProviderElement != null) {
      if ("List".equals(optionProviderType)) { //$NON-NLS-1$
        optionProvider = parseListOptionProvider(optionProviderElement);
      }
      else if ("Global".equals(optionProviderType)) { //$NON-NLS-1$
        optionProvider = parseGlobalOptionProvider(optionProviderElement);
      }
      else {
        throw new IllegalArgumentException(Messages.getRawFormattedMessage("PovDomHelper.ERROR_0002_UNSUPPORTED_POV_OPTION_PROVIDER_TYPE", optionProviderType)); //$NON-NLS-1$
      }
    }
    else {
      // The widget id read above names the widget in the error message, and may be null.
      throw new IllegalArgumentException(Messages.getRawFormattedMessage("PovDomHelper.ERROR_0001_UNDEFINED_POV_OPTION_PROVIDER", id)); //$NON-NLS-1$
    }

    String controlType = XmlDocumentParser.getNodeText("control/type", widgetElement, "");//$NON-NLS-1$ //$NON-NLS-2$
    // controlElement is null when the control element is missing, but then controlType is "" and
    // the else branch throws before controlElement is used.
    Element controlElement = (Element) widgetElement.selectSingleNode("control"); //$NON-NLS-1$ 
    if ("Select".equals(controlType)) { //$NON-NLS-1$
      povRenderer = parseSelectControl(controlElement);
    }
    else {
      throw new IllegalArgumentException(Messages.getRawFormattedMessage("PovDomHelper.ERROR_0004_UNSUPPORTED_POV_CONTROL_TYPE", controlType)); //$NON-NLS-1$
    }

    Pov pov = new Pov();
    pov.setRenderer(povRenderer);
    pov.setOptionProvider(optionProvider);
    pov.setId(id);

    return pov;
  }

  public static PovRenderer parseSelectControl(Element controlElement) {
    SelectPovRenderer povRenderer = new SelectPovRenderer();
    // defaults to off
    povRenderer.setIncludeEmpty("true".equals(XmlDocumentParser.getNodeText("includeempty", controlElement, "false"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    return povRenderer;
  }

  public static OptionProvider parseGlobalOptionProvider(Element optionsElement) {
    // The two-argument getNodeText is used here, so no explicit default is given for a missing
    // listid.
    String listId = XmlDocumentParser.getNodeText("listid", optionsElement);//$NON-NLS-1$
    return new GlobalsOptionProvider(listId);
  }

  public static OptionProvider parseListOptionProvider(Element optionElement) {
    // The value column exists if at least one option has a value element with non-empty text. For
    // values "" and "b", the loop sets false on the first and sets true and breaks on the second.
    // When every value is empty, it ends false.
    List nodes = optionElement.selectNodes("options/option/value"); //$NON-NLS-1$
    boolean hasValueColumn = ((nodes != null) && (nodes.size() > 0));
    if (hasValueColumn) {
      for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
        Element valueElement = (Element) iterator.next();
        if ((valueElement.getText() != null) && !"".equals(valueElement.getText())) { //$NON-NLS-1$
          hasValueColumn = true;
          break;
        }
        hasValueColumn = false;
      }
    }
    ListOptionProvider listOptionProvider = new ListOptionProvider(hasValueColumn);
    List optionNodes = optionElement.selectNodes("options/option"); //$NON-NLS-1$
    if ((optionNodes != null) && (optionNodes.size() > 0)) {

      // Options without a label element are skipped. When there is a value column, an option that
      // lacks a value element is added with a null value; otherwise only the label is stored.
      for (Object object : optionNodes) {
        Element option = (Element) object;
        Element labelElement = (Element) option.selectSingleNode("label"); //$NON-NLS-1$
        String label = null;
        if (labelElement != null) {
          label = labelElement.getText();
        }
        if (label != null) {
          if (hasValueColumn) {
            Element valueElement = (Element) option.selectSingleNode("value"); //$NON-NLS-1$
            String value = null;
            if (valueElement != null) {
              value = valueElement.getText();
            }
            listOptionProvider.addRow(label, value);
          } else {
            listOptionProvider.addRow(label);
          }
        }
      }
    }
    return listOptionProvider;
  }
}
