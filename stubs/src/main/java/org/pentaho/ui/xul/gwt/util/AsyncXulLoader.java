// Stand-in for the XUL toolkit's AsyncXulLoader: fetches a .xul file and its message bundle over
// HTTP, fills each ${key} from the bundle, builds the component tree by tag and hands a runner
// holding it to the callback.
package org.pentaho.ui.xul.gwt.util;

import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NamedNodeMap;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import org.pentaho.gwt.widgets.client.utils.i18n.ResourceBundle;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.gwt.GwtXulComponent;
import org.pentaho.ui.xul.gwt.GwtXulDomContainer;
import org.pentaho.ui.xul.gwt.GwtXulRunner;

public class AsyncXulLoader {

  public static void loadXulFromUrl(String xulUrl, String bundleUrl, final IXulLoaderCallback callback)
      throws RequestException {
    int slash = bundleUrl.lastIndexOf('/') + 1;
    final ResourceBundle bundle = new ResourceBundle(bundleUrl.substring(0, slash), bundleUrl.substring(slash), true,
        null);
    new RequestBuilder(RequestBuilder.GET, xulUrl).sendRequest(null, new RequestCallback() {

      public void onResponseReceived(Request request, Response response) {
        if (response.getStatusCode() != Response.SC_OK) {
          throw new IllegalStateException("Could not load " + xulUrl + ": " + response.getStatusCode()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        GwtXulRunner runner = new GwtXulRunner();
        try {
          runner.addContainer(build(fill(response.getText(), bundle)));
        } catch (XulException e) {
          throw new IllegalStateException(e);
        }
        callback.xulLoaded(runner);
      }

      public void onError(Request request, Throwable exception) {
        throw new IllegalStateException(exception);
      }
    });
  }

  /** Each ${key} that the bundle holds, replaced by its text. */
  static String fill(String xul, ResourceBundle bundle) {
    StringBuilder sb = new StringBuilder();
    int from = 0;
    for (int start = xul.indexOf("${"); start >= 0; start = xul.indexOf("${", from)) { //$NON-NLS-1$ //$NON-NLS-2$
      int end = xul.indexOf('}', start);
      if (end < 0) {
        break;
      }
      String key = xul.substring(start + 2, end);
      sb.append(xul, from, start).append(bundle.getString(key, xul.substring(start, end + 1)));
      from = end + 1;
    }
    return sb.append(xul.substring(from)).toString();
  }

  static GwtXulDomContainer build(String xul) throws XulException {
    GwtXulDomContainer container = new GwtXulDomContainer();
    container.setRoot(build(container, XMLParser.parse(xul).getDocumentElement()));
    return container;
  }

  private static GwtXulComponent build(GwtXulDomContainer container, Element element) throws XulException {
    String tag = element.getNodeName().substring(element.getNodeName().indexOf(':') + 1);
    GwtXulComponent component = (GwtXulComponent) container.getDocumentRoot().createElement(tag);
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      component.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    }
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
        component.addChild(build(container, (Element) children.item(i)));
      }
    }
    return component;
  }
}
