// Stand-in for the XUL toolkit's XulEventSourceAdapter: a bean that tells its property change
// listeners, all or those of one property. A change whose old and new values are equal is not told.
package org.pentaho.ui.xul;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class XulEventSourceAdapter {

  private final List<Object[]> listeners = new ArrayList<Object[]>();

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    addPropertyChangeListener(null, listener);
  }

  /** Tells the listener of changes to this property; null for all. */
  public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
    listeners.add(new Object[] { property, listener });
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      if (listeners.get(i)[1] == listener) {
        listeners.remove(i);
      }
    }
  }

  protected void firePropertyChange(String property, Object oldValue, Object newValue) {
    if (oldValue == newValue || (oldValue != null && oldValue.equals(newValue))) {
      return;
    }
    PropertyChangeEvent event = new PropertyChangeEvent(this, property, oldValue, newValue);
    for (Object[] listener : new ArrayList<Object[]>(listeners)) {
      if (listener[0] == null || listener[0].equals(property)) {
        ((PropertyChangeListener) listener[1]).propertyChange(event);
      }
    }
  }
}
