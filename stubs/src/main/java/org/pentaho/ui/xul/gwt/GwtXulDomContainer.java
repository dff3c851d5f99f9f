// Stand-in for the XUL toolkit's GwtXulDomContainer: one loaded XUL file, its document and the
// event handlers that its XUL names.
package org.pentaho.ui.xul.gwt;

import java.util.HashMap;
import java.util.Map;

import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.dom.Document;
import org.pentaho.ui.xul.impl.XulEventHandler;

public class GwtXulDomContainer implements XulDomContainer {

  private final GwtDocument document = new GwtDocument(this);

  public void setRoot(GwtXulComponent root) {
    document.setRoot(root);
  }

  private final Map<String, XulEventHandler> handlers = new HashMap<String, XulEventHandler>();

  /** The handler's methods can be called from the XUL under its name; it gets this container. */
  public void addEventHandler(XulEventHandler handler) {
    handler.setXulDomContainer(this);
    handlers.put(handler.getName(), handler);
  }

  public Document getDocumentRoot() {
    return document;
  }

  /**
   * Runs an event expression of the XUL, "handler.method()" or "handler.method('text', ...)";
   * several are separated by ";". A call that fails is logged, and the next one still runs.
   */
  public void invoke(String expression) {
    for (String call : expression.split(";")) { //$NON-NLS-1$
      call = call.trim();
      if (call.length() == 0) {
        continue;
      }
      int dot = call.indexOf('.');
      int open = call.indexOf('(');
      String inside = call.substring(open + 1, call.lastIndexOf(')')).trim();
      String[] args = inside.length() == 0 ? new String[0] : inside.split(","); //$NON-NLS-1$
      for (int i = 0; i < args.length; i++) {
        args[i] = args[i].trim().replaceAll("^['\"]|['\"]$", ""); //$NON-NLS-1$ //$NON-NLS-2$
      }
      XulEventHandler handler = handlers.get(call.substring(0, dot));
      try {
        if (handler == null || !BeanAccessor.INSTANCE.invoke(handler, call.substring(dot + 1, open), args)) {
          log("No handler method for " + call); //$NON-NLS-1$
        }
      } catch (RuntimeException e) {
        log(call + " failed: " + e); //$NON-NLS-1$
      }
    }
  }

  private static native void log(String message) /*-{
    $wnd.console && $wnd.console.log(message);
  }-*/;
}
