/*
 * Adds no behaviour beyond the inherited container rendering. It matters as a type: ThemeRadio
 * looks for an ancestor implementing XulRadioGroup and uses that ancestor's id as the radio's
 * {name}.
 */
package org.pentaho.dashboards.theme.xul.components;

import java.io.Serializable;

import org.pentaho.dashboards.theme.xul.AbstractThemeContainer;
import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.components.XulRadioGroup;
import org.pentaho.ui.xul.dom.Element;

public class ThemeRadioGroup extends AbstractThemeContainer implements Serializable, XulRadioGroup {

  private static final long serialVersionUID = -2487457225531407144L;

  // ~ Constructors ====================================================================================================

  public ThemeRadioGroup(final Element self, final XulComponent parent, final XulDomContainer container, final String tag) {
    // Only the tag reaches the superclass; the other arguments are discarded.
    super(tag);
  }

  public ThemeRadioGroup(final String tag) {
    super(tag);
  }
}
