// Stand-in for the XUL toolkit's InlineBindingExpression: one expression of a binding attribute.
package org.pentaho.ui.xul.binding;

public class InlineBindingExpression {

  private final String expression;

  public InlineBindingExpression(final String expression) {
    this.expression = expression;
  }

  @Override
  public String toString() {
    return expression;
  }
}
