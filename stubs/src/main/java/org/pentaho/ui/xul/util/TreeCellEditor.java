// Stand-in for the XUL toolkit's TreeCellEditor (used as a parameter type only).
package org.pentaho.ui.xul.util;

public interface TreeCellEditor {
}
