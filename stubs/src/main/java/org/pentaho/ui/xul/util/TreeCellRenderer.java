// Stand-in for the XUL toolkit's TreeCellRenderer (used as a parameter type only).
package org.pentaho.ui.xul.util;

public interface TreeCellRenderer {
}
