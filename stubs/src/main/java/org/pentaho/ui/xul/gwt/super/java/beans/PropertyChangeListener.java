// GWT super-source for java.beans.PropertyChangeListener, which GWT does not emulate.
package java.beans;

import java.util.EventListener;

public interface PropertyChangeListener extends EventListener {

  void propertyChange(PropertyChangeEvent event);
}
