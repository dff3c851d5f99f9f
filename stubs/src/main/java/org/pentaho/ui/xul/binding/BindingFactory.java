// Stand-in for the XUL toolkit's BindingFactory: creates bindings of the type set last.
package org.pentaho.ui.xul.binding;

public interface BindingFactory {

  void setBindingType(Binding.Type type);

  Binding createBinding(Object source, String sourceProperty, Object target, String targetProperty,
      BindingConvertor... convertors);

  /** The target is the document's element with this id. */
  Binding createBinding(Object source, String sourceProperty, String targetId, String targetProperty,
      BindingConvertor... convertors);
}
