// Stand-in for the XUL toolkit's XulPromptBox: a confirm box with a text field, whose text is the
// close value.
package org.pentaho.ui.xul.components;

public interface XulPromptBox extends XulConfirmBox {

  void setValue(String value);
}
