/*
 * Builds XUL DOM containers from dom4j documents through a ThemeXulParser. The parser's handler
 * table maps upper-case tag names to the theme element classes that are instantiated for them.
 * processOverlay merges a separate overlay document into an already loaded DOM. Each root child of
 * the overlay names a target by id. Its child elements are parsed and inserted at a position
 * chosen from insertbefore, insertafter or position, and then the overlay's own attributes are
 * copied onto the target.
 */
package org.pentaho.dashboards.theme.xul;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.platform.api.util.XmlParseException;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulContainer;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.XulLoader;
import org.pentaho.ui.xul.impl.AbstractXulLoader;

/**
 * Supports the loading of a Theme XUL file.
 * 
 */
public class ThemeXulLoader extends AbstractXulLoader implements Serializable {

  private static final long serialVersionUID = 9065912884949085316L;

  private static final Log LOG = LogFactory.getLog(ThemeXulLoader.class);
  /**
   * Passed as the parent to parser.getElement in createElement, and this class only reads it.
   */
  XulComponent parentComponent = null;

  public ThemeXulLoader() throws XulException {
    // The keys are upper case because the parser upper-cases tag names before lookup. The classes
    // are loaded by name only when an element is created, so a misspelt class name fails only at
    // that point, as a XulException.
    parser = new ThemeXulParser(this.getClass().getClassLoader());

    // containers
    parser.registerHandler("WINDOW", "org.pentaho.dashboards.theme.xul.containers.ThemeWindow"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("BOX", "org.pentaho.dashboards.theme.xul.containers.ThemeBox"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("VBOX", "org.pentaho.dashboards.theme.xul.containers.ThemeVBox"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("HBOX", "org.pentaho.dashboards.theme.xul.containers.ThemeHBox"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("DIALOG", "org.pentaho.dashboards.theme.xul.containers.ThemeDialog"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("BUTTON", "org.pentaho.dashboards.theme.xul.components.ThemeButton"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("MENULIST", "org.pentaho.dashboards.theme.xul.components.ThemeMenuList"); //$NON-NLS-1$ //$NON-NLS-2$

    parser.registerHandler("TREE", "org.pentaho.dashboards.theme.xul.containers.ThemeTree"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("TREECOLS", "org.pentaho.dashboards.theme.xul.containers.ThemeTreeCols"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("TREECOL", "org.pentaho.dashboards.theme.xul.containers.ThemeTreeCol"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("TREECHILDREN", "org.pentaho.dashboards.theme.xul.containers.ThemeTreeChildren"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("TREEITEM", "org.pentaho.dashboards.theme.xul.containers.ThemeTreeItem"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("TREEROW", "org.pentaho.dashboards.theme.xul.containers.ThemeTreeRow"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("TREECELL", "org.pentaho.dashboards.theme.xul.containers.ThemeTreeCell"); //$NON-NLS-1$ //$NON-NLS-2$

    // tab panels
    parser.registerHandler("TABBOX", "org.pentaho.dashboards.theme.xul.containers.ThemeTabbox"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("TABS", "org.pentaho.dashboards.theme.xul.containers.ThemeTabs");//$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("TAB", "org.pentaho.dashboards.theme.xul.containers.ThemeTab");//$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("TABPANELS", "org.pentaho.dashboards.theme.xul.containers.ThemeTabpanels");//$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("TABPANEL", "org.pentaho.dashboards.theme.xul.containers.ThemeTabpanel");//$NON-NLS-1$ //$NON-NLS-2$

    // misc
    parser.registerHandler("LABEL", "org.pentaho.dashboards.theme.xul.components.ThemeLabel"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("TEXTBOX", "org.pentaho.dashboards.theme.xul.components.ThemeTextbox"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("DECK", "org.pentaho.dashboards.theme.xul.containers.ThemeDeck"); //$NON-NLS-1$ //$NON-NLS-2$
    
    parser.registerHandler("RADIO", "org.pentaho.dashboards.theme.xul.components.ThemeRadio"); //$NON-NLS-1$ //$NON-NLS-2$
    parser.registerHandler("RADIOGROUP", "org.pentaho.dashboards.theme.xul.components.ThemeRadioGroup"); //$NON-NLS-1$ //$NON-NLS-2$

  }

  /**
   * Each new instance has its own parser and handler table.
   */
  public XulLoader getNewInstance() throws XulException {
    return new ThemeXulLoader();
  }

  @Override
  public XulDomContainer loadXul(final Object xulDoc) throws IllegalArgumentException, XulException {
    // The argument must be a dom4j Document, or the cast throws ClassCastException. The current
    // outer context is passed along unchanged.
    return this.loadXul((Document) xulDoc, this.outerContext);
  }

  public XulDomContainer loadXul(final Document xulDoc, final Object context) throws IllegalArgumentException,
      XulException {
    // The context is set before delegating, so it is already in place while the superclass builds
    // the container.
    this.setOuterContext(context);
    return super.loadXul(xulDoc);
  }

  @Override
  public XulComponent createElement(final String name) throws XulException {
    return this.parser.getElement(name, this.parentComponent);
  }

  @Override
  public void processOverlay(final String overlayUri, final org.pentaho.ui.xul.dom.Document documentWrapper,
      final XulDomContainer container) throws XulException {
    // A parse failure is logged and rethrown, so nothing from that overlay is applied.
    Document overlayDoc = null;

    try {
      overlayDoc = XmlDocumentParser.parse(overlayUri);

    } catch (XmlParseException e) {
      LOG.error(Messages.getRawMessage("ThemeXulLoader.ERROR_0001_ERROR_LOADING_XML"), e); //$NON-NLS-1$
      throw new XulException(e);
    }

    // Each root child is one overlay block addressed by its id attribute. A block whose target is
    // not found is logged and skipped entirely, including its attributes.
    List<org.dom4j.Element> overlays = (List<org.dom4j.Element>) overlayDoc.getRootElement().elements();
    for (org.dom4j.Element overlay : overlays) {
      String containerId = overlay.attributeValue("id"); //$NON-NLS-1$
      org.pentaho.ui.xul.dom.Element wrapper = documentWrapper.getElementById(containerId);
      if (wrapper == null) {
        LOG.info(Messages.getRawFormattedMessage(
            "ThemeXulLoader.ERROR_0002_UNABLE_TO_OVERLAY_ELEMENT", containerId)); //$NON-NLS-1$
        continue;
      }

      List<org.dom4j.Element> elements = (List<org.dom4j.Element>) overlay.elements();

      for (org.dom4j.Element e : elements) {
        LOG.info(Messages.getFormattedMessage(
            "ThemeXulLoader.INFO_0001_PROCESSING_OVERLAY_ON_ELEMENT", containerId)); //$NON-NLS-1$
        // The parser is reset and bound to the container before every child, so state from the
        // previous parse does not carry over and the new component belongs to this container. The
        // target must be a XulContainer, or the cast throws.
        parser.reset();
        parser.setContainer(container);
        XulComponent component = parser.parse(e, (XulContainer) wrapper);

        String insertBeforeId = e.attributeValue("insertbefore"); //$NON-NLS-1$
        String insertAfterId = e.attributeValue("insertafter"); //$NON-NLS-1$

        String position = e.attributeValue("position"); //$NON-NLS-1$

        // insertbefore takes precedence over insertafter, which takes precedence over position. An
        // id that is not found gives index -1, and the component is appended. For example, with 3
        // children and insertafter matching index 2, the index becomes 3, which equals the size,
        // so addChild appends. A position greater than the child count also appends.
        int index = -1;
        XulContainer parentComp = (XulContainer) wrapper;
        if (insertBeforeId != null) {
          XulComponent item = documentWrapper.getElementById(insertBeforeId);
          index = parentComp.getChildNodes().indexOf(item);
        } else {
          if (insertAfterId != null) {
            XulComponent item = documentWrapper.getElementById(insertAfterId);
            index = parentComp.getChildNodes().indexOf(item);
            if (index != -1) {
              index++;
            }
          } else {
            if (position != null) {
              int pos = Integer.parseInt(position);
              if (pos > parentComp.getChildNodes().size()) {
                index = -1;
              } else {
                index = pos;
              }
            }
          }
        }
        if (index == -1 || index == parentComp.getChildNodes().size()) {
          parentComp.addChild(component);
        } else {
          parentComp.addChildAt(component, index);
        }

        LOG.info(Messages.getFormattedMessage("ThemeXulLoader.INFO_0002_ADDED_CHILD", component.toString())); //$NON-NLS-1$
      }
      // Attributes are applied after the children are inserted: first as bean properties, then as
      // raw attributes. Reflection errors on a single attribute are logged, and the remaining
      // attributes are still applied.
      List<Attribute> attributes = (List<Attribute>) overlay.attributes();
      for (Attribute att : attributes) {
        try {
          BeanUtils.setProperty(wrapper, att.getName(), att.getValue());
          wrapper.setAttribute(att.getName(), att.getValue());
        } catch (InvocationTargetException e1) {
          LOG.error(e1);
        } catch (IllegalAccessException e1) {
          LOG.error(e1);
        }
      }

    }
  }

}
