/*
 * Builds a Dashboard model from a parsed dom4j document whose root is a dashboard element.
 * loadDashboard first reads the documentation fields and settings into a DashboardInfo, and can
 * stop there when only that summary is wanted. Otherwise it goes on to read the heading, onload
 * and onunload scripts, template and theme references, and the layout overlay. It then adds the
 * widgets as a JSON string built by DashboardDomHelper, followed by the parameter list. A null
 * document gives null.
 */
package org.pentaho.dashboards.dom;

import com.pentaho.commons.dsc.XmlParseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.dashboards.model.Dashboard;
import org.pentaho.dashboards.model.DashboardInfo;
import org.pentaho.dashboards.model.DashboardParameter;
import org.pentaho.dashboards.model.TemplateRef;
import org.pentaho.dashboards.model.ThemeRef;
import org.pentaho.ui.xul.impl.DefaultXulOverlay;

public class DashboardDocumentLoader implements Serializable
{
  private static final long serialVersionUID = 3808561678792533248L;
  /**
   * Element names used to build the absolute XPath expressions in loadDashboard, for example
   * /dashboard/documentation/author.
   */
  public static final String DASHBOARD_TAG = "dashboard";//$NON-NLS-1$
  public static final String DOCUMENTATION_TAG = "documentation";//$NON-NLS-1$
  public static final String DESCRIPTION_TAG = "description";//$NON-NLS-1$
  public static final String AUTHOR_TAG = "author";//$NON-NLS-1$
  public static final String ICON_TAG = "icon";//$NON-NLS-1$
  public static final String TITLE_TAG = "title";//$NON-NLS-1$
  public static final String TEMPLATE_REF_TAG = "template-ref";//$NON-NLS-1$
  public static final String THEME_REF_TAG = "theme-ref";//$NON-NLS-1$
  public static final String WIDGETS_TAG = "widgets";//$NON-NLS-1$

  /**
   * Each value is read with XmlDocumentParser.getNodeText, whose last argument is used when the
   * node is absent. A null default marks an optional node, so the model keeps its own value.
   * Passing infoOnly as true returns a Dashboard that holds only its DashboardInfo.
   */
  public static Dashboard loadDashboard(Document doc, boolean infoOnly) throws XmlParseException {
    Dashboard dashboard = null;
    if (doc != null) {
      dashboard = new Dashboard();
      String sAuthor = XmlDocumentParser.getNodeText("/" + DASHBOARD_TAG + "/" + DOCUMENTATION_TAG + "/" + AUTHOR_TAG, doc, "");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
      String sDescription = XmlDocumentParser.getNodeText("/" + DASHBOARD_TAG + "/" + DOCUMENTATION_TAG + "/" + DESCRIPTION_TAG, doc, "");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
      String sIcon = XmlDocumentParser.getNodeText("/" + DASHBOARD_TAG + "/" + DOCUMENTATION_TAG + "/" + ICON_TAG, doc, "");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
      // A missing title falls back to the localized newDashboard message, and the heading below
      // reuses this title when there is no heading element.
      String sTitle = XmlDocumentParser.getNodeText("/" + DASHBOARD_TAG + "/" + TITLE_TAG, doc, Messages.getMessage("newDashboard")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$
      String globalRefresh = XmlDocumentParser.getNodeText("/" + DASHBOARD_TAG + "/globalRefresh", doc, ""); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
      String enableWidgetPrinting = XmlDocumentParser.getNodeText("/" + DASHBOARD_TAG + "/enableWidgetPrinting", doc, ""); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
      
      DashboardInfo info = new DashboardInfo();
      info.setAuthor(sAuthor);
      info.setDescription(sDescription);
      info.setIcon(sIcon);
      info.setTitle(sTitle);
      try {
        // An absent or non-numeric globalRefresh (default "") throws NumberFormatException, which
        // leaves the refresh null; the text "30" gives 30.
        info.setGlobalRefresh(new Integer(globalRefresh));
      } catch (NumberFormatException e) {
        info.setGlobalRefresh(null);
      }
      // Boolean's string constructor gives true only for "true" in any case, so an absent element
      // ("") or "yes" both give false.
      info.setEnableWidgetPrinting(new Boolean(enableWidgetPrinting));
      dashboard.setInfo(info);
      // Returns before the heading, references, overlay, widgets and parameters are read, so those
      // keep the values a new Dashboard starts with.
      if (infoOnly) {
        return dashboard;
      }
      String heading = XmlDocumentParser.getNodeText("/dashboard/heading", doc, null);//$NON-NLS-1$
      if (heading == null) {
        heading = sTitle;
      }
      dashboard.setHeading(heading);

      String onload = XmlDocumentParser.getNodeText("/dashboard/onload", doc, null); //$NON-NLS-1$
      if (onload != null)
        dashboard.setOnload(onload);
      String onunload = XmlDocumentParser.getNodeText("/dashboard/onunload", doc, null); //$NON-NLS-1$
      if (onunload != null)
        dashboard.setOnunload(onunload);

      String sRef = XmlDocumentParser.getNodeText("/" + DASHBOARD_TAG + "/" + TEMPLATE_REF_TAG, doc, null);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
      if (sRef != null) {
        TemplateRef tRef = new TemplateRef();
        tRef.setName(sRef);
        dashboard.setTemplate(tRef);
      }

      sRef = XmlDocumentParser.getNodeText("/" + DASHBOARD_TAG + "/" + THEME_REF_TAG, doc, null);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
      if (sRef != null) {
        ThemeRef tRef = new ThemeRef();
        tRef.setName(sRef);
        // The theme reference text is used as both the theme's name and its path.
        tRef.setPath(sRef);
        dashboard.setTheme(tRef);
      }

      Element element = (Element) doc.selectSingleNode("/" + DASHBOARD_TAG + "/layout/overlay"); //$NON-NLS-1$ //$NON-NLS-2$
      if (element != null) {
        // The overlay element is stored as its serialized XML text, wrapped in a XUL overlay
        // identified by the dashboard tag.
        dashboard.setOverlay(new DefaultXulOverlay(DASHBOARD_TAG, null, element.asXML(), null));
      }

      // build a list of the widgets which are in the dashboard
      element = (Element) doc.selectSingleNode("/" + DASHBOARD_TAG + "/" + WIDGETS_TAG);//$NON-NLS-1$//$NON-NLS-2$
      if( element == null ) {
        // With no widgets element the widgets are an empty JSON array, the same text widgetsToJson
        // gives for a widgets element with no widget children.
        dashboard.setWidgets( "[]" ); //$NON-NLS-1$
      } else {
        dashboard.setWidgets( DashboardDomHelper.widgetsToJson( element ) );
      }
      
      List parameters = new ArrayList();
      
      // Each child of parameters must have name and defaultValue children. Their trimmed text
      // becomes one DashboardParameter, kept in document order.
      List<Element> elements = doc.selectNodes("/" + DASHBOARD_TAG + "/parameters/*"); //$NON-NLS-1$//$NON-NLS-2$
      for( Element paramElement : elements ) {
        Element name = (Element) paramElement.selectSingleNode("name"); //$NON-NLS-1$
        Element defaultValue = (Element) paramElement.selectSingleNode("defaultValue"); //$NON-NLS-1$
        parameters.add( new DashboardParameter( name.getTextTrim(), defaultValue.getTextTrim() ) );
      }
      dashboard.setParameters( parameters );      
    }
    return dashboard;

  }
    

}
