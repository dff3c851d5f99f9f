// Stand-in for the widget library's GlassPane: the page-wide pane behind modal dialogs. The dialogs
// of the XUL stand-in show and hide it; it tells its listeners.
package org.pentaho.gwt.widgets.client.dialogs;

import java.util.LinkedHashMap;
import java.util.Map;

public class GlassPane {

  private static final GlassPane INSTANCE = new GlassPane();

  private final Map<String, GlassPaneNativeListener> listeners = new LinkedHashMap<String, GlassPaneNativeListener>();

  private int nextId;

  public static GlassPane getInstance() {
    return INSTANCE;
  }

  /** The id under which the listener is kept, for removeGlassPaneListenerById. */
  public String addGlassPaneListener(GlassPaneNativeListener listener) {
    String id = "glassPaneListener" + nextId++; //$NON-NLS-1$
    listeners.put(id, listener);
    return id;
  }

  public void removeGlassPaneListenerById(String id) {
    listeners.remove(id);
  }

  public void show() {
    for (GlassPaneNativeListener listener : listeners.values()) {
      listener.shown();
    }
  }

  public void hide() {
    for (GlassPaneNativeListener listener : listeners.values()) {
      listener.hidden();
    }
  }
}
