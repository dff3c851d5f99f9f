// Stand-in for the XUL toolkit's GwtBindingFactory: bindings between bean properties, read and
// written through BeanAccessor, kept in step by the beans' property change events.
package org.pentaho.ui.xul.gwt.binding;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.pentaho.ui.xul.XulEventSourceAdapter;
import org.pentaho.ui.xul.binding.Binding;
import org.pentaho.ui.xul.binding.BindingConvertor;
import org.pentaho.ui.xul.binding.BindingFactory;
import org.pentaho.ui.xul.dom.Document;
import org.pentaho.ui.xul.gwt.BeanAccessor;

public class GwtBindingFactory implements BindingFactory {

  private final Document document;

  private Binding.Type type = Binding.Type.ONE_WAY;

  public GwtBindingFactory(Document document) {
    this.document = document;
  }

  public void setBindingType(Binding.Type type) {
    this.type = type;
  }

  public Binding createBinding(Object source, String sourceProperty, String targetId, String targetProperty,
      BindingConvertor... convertors) {
    return createBinding(source, sourceProperty, (Object) document.getElementById(targetId), targetProperty, convertors);
  }

  /** The target takes the source's value at once, and on each change of the source property. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public Binding createBinding(final Object source, final String sourceProperty, final Object target,
      final String targetProperty, BindingConvertor... convertors) {
    final BindingConvertor convertor = convertors.length > 0 ? convertors[0] : null;
    final Binding binding = new Binding() {
      public void fireSourceChanged() {
        Object value = BeanAccessor.INSTANCE.get(source, sourceProperty);
        BeanAccessor.INSTANCE.set(target, targetProperty, convertor == null ? value : convertor.sourceToTarget(value));
      }
    };
    ((XulEventSourceAdapter) source).addPropertyChangeListener(sourceProperty, new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent event) {
        binding.fireSourceChanged();
      }
    });
    if (type == Binding.Type.BI_DIRECTIONAL) {
      ((XulEventSourceAdapter) target).addPropertyChangeListener(targetProperty, new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
          Object value = event.getNewValue();
          BeanAccessor.INSTANCE.set(source, sourceProperty, convertor == null ? value : convertor.targetToSource(value));
        }
      });
    }
    binding.fireSourceChanged();
    return binding;
  }
}
