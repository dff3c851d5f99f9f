// Stand-in for the XUL toolkit's BindingConvertor: converts a bound value on its way between source
// and target.
package org.pentaho.ui.xul.binding;

public abstract class BindingConvertor<V, R> {

  public abstract R sourceToTarget(V value);

  public abstract V targetToSource(R value);
}
