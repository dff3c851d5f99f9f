package org.pentaho.dashboards.theme.xul;

import org.pentaho.ui.xul.XulContainer;

/**
 * A theme element that holds other elements. Rendering and JSON output are those of ThemeElement;
 * subclasses change the template, the children's output or the properties.
 */
public abstract class AbstractThemeContainer extends ThemeElement implements XulContainer {

  public AbstractThemeContainer(final String tagName) {
    super(tagName);
  }
}
