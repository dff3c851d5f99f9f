// Stand-in for the XUL toolkit's XulContainer: a component that holds other components.
package org.pentaho.ui.xul;

public interface XulContainer extends XulComponent {
}
