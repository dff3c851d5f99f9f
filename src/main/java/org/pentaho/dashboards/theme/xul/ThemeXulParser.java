/*
 * Extends XulParser to create theme components by reflection. Handler classes are loaded through
 * the class loader supplied at construction, and each one needs a constructor taking (Element,
 * XulComponent, XulDomContainer, String). Components can be built either from a dom4j element,
 * which copies its attributes and honours a pen:customclass override, or from a bare tag name,
 * which gives a component with no attributes. The container set by setContainer is kept here so it
 * can be passed to every constructed component.
 */
package org.pentaho.dashboards.theme.xul;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulContainer;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.containers.XulWindow;
import org.pentaho.ui.xul.dom.DocumentFactory;
import org.pentaho.ui.xul.dom.Element;
import org.pentaho.ui.xul.impl.XulParser;
import org.pentaho.ui.xul.util.XulUtil;

public class ThemeXulParser extends XulParser implements Serializable {

  private static final long serialVersionUID = 1578194891247171266L;
  private static final Log LOG = LogFactory.getLog(ThemeXulParser.class);

  private ClassLoader classLoader;

  private XulDomContainer container;

  public ThemeXulParser(final ClassLoader cl) throws XulException {
    super();
    classLoader = cl;
  }

  @Override
  public void setContainer(final XulDomContainer container) {
    this.container = container;
    super.setContainer(container);
  }

  @SuppressWarnings("unchecked")
  protected Class getClass(final String classname) throws ClassNotFoundException {

    return classLoader.loadClass(classname);
  }

  /**
   * Builds an empty window from the WINDOW handler, with no source element and no parent. Any
   * reflective failure, including a missing WINDOW handler, surfaces as XulException.
   */
  public XulContainer getPlaceHolderRoot() throws XulException {

    Object window = handlers.get("WINDOW"); //$NON-NLS-1$
    XulContainer out;
    try {
      Class<XulWindow> windowClass;
      windowClass = getClass((String) window);
      Constructor<XulWindow> con = windowClass.getConstructor(org.pentaho.ui.xul.dom.Element.class, org.pentaho.ui.xul.XulComponent.class,
          XulDomContainer.class, String.class);
      out = con.newInstance(null, null, container, "window"); //$NON-NLS-1$

    } catch (Exception e) {
      throw new XulException(e);
    }
    return out;
  }

  /**
   * A pen:customclass value replaces the tag only when a handler exists for it. For example,
   * customclass "hbox" on a box element builds a ThemeHBox, while an unknown value falls back to
   * the tag. An unknown tag is logged and yields null rather than an exception.
   */
  protected XulComponent getElement(final org.dom4j.Element element, final XulContainer container) throws XulException {

    String name = element.getName().toUpperCase();

    // Check for "customclass" attribute - if it exists and is lookuppable, use it to overide the tag.
    Attribute customClass = element.attribute(new QName("customclass", new Namespace("pen", "http://www.pentaho.org/2008/xul")));//$NON-NLS-1$ //$NON-NLS-2$
    if (customClass != null) {
      String newName = customClass.getValue().toUpperCase();
      if (handlers.get(newName) != null) {
        name = newName;
      }
    }

    Object handler = handlers.get(name);
    if (handler == null) {
      LOG.error(Messages.getRawFormattedMessage("ThemeXulParser.ERROR_0001_HANDLER_NOT_FOUND", name)); //$NON-NLS-1$
      return null;
    }
    String tag = element.getName();

    try {

      Class<XulComponent> handlerClass = getClass((String) handler);
      Constructor c = handlerClass.getConstructor(org.pentaho.ui.xul.dom.Element.class, org.pentaho.ui.xul.XulComponent.class,
          XulDomContainer.class, String.class);

      // The attributes are copied onto a lower-case DOM element, so that the constructor sees
      // them. They are then set again on the component, and finally BeanUtils fills any bean
      // properties with matching names. The tag passed to the constructor keeps its original case.
      Element ele = DocumentFactory.createElement(element.getName().toLowerCase());

      List<Attribute> atts = element.attributes();

      for (Attribute attribute : atts) {
        ele.setAttribute(attribute.getName(), attribute.getValue());
      }

      XulComponent out = (XulComponent) c.newInstance(ele, container, this.container, tag);

      for (Attribute attribute : atts) {
        out.setAttribute(attribute.getName(), attribute.getValue());
      }

      // use commons-beanutils to populate any attributes that might exist on the element
      BeanUtils.populate(out, XulUtil.AttributesToMap(element.attributes()));

      return out;
    } catch (Exception e) {
      throw new XulException(e);
    }
  }

  @Override
  public XulComponent getElement(final String name, final XulComponent parent) throws XulException {

    // Unlike the dom4j path, a missing handler here throws. The component gets a null element and
    // therefore no attributes.
    Object handler = handlers.get(name.toUpperCase());
    if (handler == null) {
      LOG.error(Messages.getRawFormattedMessage("ThemeXulParser.ERROR_0003_TAG_HANDLER_NOT_FOUND", name)); //$NON-NLS-1$
      throw new XulException(Messages.getRawFormattedMessage("ThemeXulParser.ERROR_0002_NO_HANDLER_AVAILABLE", //$NON-NLS-1$
          name));
    }

    try {
      Class<XulComponent> handlerClass = getClass((String) handler);
      Constructor c = handlerClass.getConstructor(org.pentaho.ui.xul.dom.Element.class, org.pentaho.ui.xul.XulComponent.class,
          XulDomContainer.class, String.class);

      return (XulComponent) c.newInstance(new Object[]{null, parent, container, name});

    } catch (Exception e) {
      throw new XulException(e);
    }
  }
}
