// Stand-in for the XUL toolkit's GWT reflection: GWT has none, so BeanAccessorGenerator writes this
// class at compile time for every class with @Bindable methods. Bindings read and write bean
// properties by name through it, and the XUL's event expressions call handler methods by name.
package org.pentaho.ui.xul.gwt;

import com.google.gwt.core.client.GWT;

public abstract class BeanAccessor {

  public static final BeanAccessor INSTANCE = GWT.create(BeanAccessor.class);

  /** The value of the @Bindable getter of the property. */
  public abstract Object get(Object bean, String property);

  /** Calls the @Bindable setter of the property. */
  public abstract void set(Object bean, String property, Object value);

  /** Calls the @Bindable method that takes these String arguments; false when there is none. */
  public abstract boolean invoke(Object handler, String method, String[] args);
}
