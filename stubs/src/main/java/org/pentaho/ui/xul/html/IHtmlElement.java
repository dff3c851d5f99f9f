// Stand-in for the XUL toolkit's IHtmlElement: an element that writes itself as HTML.
package org.pentaho.ui.xul.html;

public interface IHtmlElement {

  void getHtml(StringBuilder out);
}
