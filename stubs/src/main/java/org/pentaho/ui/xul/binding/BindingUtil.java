// Stand-in for the XUL toolkit's BindingUtil: splits a binding attribute into its expressions.
package org.pentaho.ui.xul.binding;

import java.util.ArrayList;
import java.util.List;

public class BindingUtil {

  /** One expression per non-empty, comma-separated part; none for null. */
  public static List<InlineBindingExpression> getBindingExpressions(final String binding) {
    List<InlineBindingExpression> expressions = new ArrayList<InlineBindingExpression>();
    if (binding != null) {
      for (String part : binding.split(",")) { //$NON-NLS-1$
        if (part.trim().length() > 0) {
          expressions.add(new InlineBindingExpression(part.trim()));
        }
      }
    }
    return expressions;
  }
}
