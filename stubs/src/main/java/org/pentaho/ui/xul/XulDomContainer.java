// Stand-in for the XUL toolkit's XulDomContainer: what a load produces, holding the document.
package org.pentaho.ui.xul;

import org.pentaho.ui.xul.dom.Document;

public interface XulDomContainer {

  Document getDocumentRoot();
}
