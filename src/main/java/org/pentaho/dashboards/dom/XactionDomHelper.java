/*
 * Builds an XactionComponent whose action reference is the text of the widget's xaction-ref child,
 * and returns null when that child is missing, which parseWidget in DashboardDomHelper then logs
 * as an error.
 */
package org.pentaho.dashboards.dom;

import java.io.Serializable;

import org.dom4j.Element;
import org.pentaho.dashboards.model.AbstractComponent;
import org.pentaho.dashboards.model.XactionComponent;

public class XactionDomHelper implements Serializable
{
  private static final long serialVersionUID = -1680849134640284498L;

  public XactionDomHelper() {

  }

  public static AbstractComponent parseXactionWidget(Element widgetElement) {
    XactionComponent xactionComponent = null;
    Element xactionElement = (Element) widgetElement.selectSingleNode("xaction-ref"); //$NON-NLS-1$

    if (xactionElement != null) {
      xactionComponent = new XactionComponent();
      xactionComponent.setActionRef(xactionElement.getText());
    }

    return xactionComponent;
  }
}
