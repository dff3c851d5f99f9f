// Stand-in for the XUL toolkit's InlineBindingExpression: one expression of a binding attribute.
package org.pentaho.ui.xul.binding;

public class InlineBindingExpression {

  /** The expression's text is not kept: nothing reads it back. */
  public InlineBindingExpression(final String expression) {
  }
}
