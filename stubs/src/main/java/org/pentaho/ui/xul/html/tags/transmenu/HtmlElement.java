// Stand-in for the XUL toolkit's HtmlElement: base of the components rendered as HTML.
package org.pentaho.ui.xul.html.tags.transmenu;

import org.pentaho.ui.xul.impl.AbstractXulComponent;

public abstract class HtmlElement extends AbstractXulComponent {

  public HtmlElement(final String tagName) {
    super(tagName);
  }
}
