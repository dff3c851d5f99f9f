/*
 * Gives a XUL deck a place in the theme container tree and renders through ThemeContainer.
 * Selection is not tracked: getSelectedIndex always returns 0, and setSelectedIndex discards its
 * argument.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.containers.XulDeck;
import org.pentaho.ui.xul.dom.Element;

public class ThemeDeck extends ThemeContainer implements Serializable, XulDeck {

  private static final long serialVersionUID = -6742534557033961075L;

  // ~ Constructors ====================================================================================================

  public ThemeDeck(final Element self, final XulComponent parent, final XulDomContainer container, final String tag) {
    // Only the tag reaches the superclass; the other arguments are discarded.
    super(tag);
  }

  // ~ Methods =========================================================================================================

  public int getSelectedIndex() {
    return 0;
  }

  public void setSelectedIndex(final int index) {

  }
}
