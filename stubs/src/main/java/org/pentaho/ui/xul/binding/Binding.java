// Stand-in for the XUL toolkit's Binding: keeps a target property in step with a source property.
package org.pentaho.ui.xul.binding;

public interface Binding {

  enum Type {
    /** From source to target only. */
    ONE_WAY,
    /** Also from target to source. */
    BI_DIRECTIONAL
  }

  /** Pushes the source's current value to the target again. */
  void fireSourceChanged();
}
