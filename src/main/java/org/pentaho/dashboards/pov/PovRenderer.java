/*
 * Contract for drawing a Pov as markup: appendTo builds the text into a buffer, writeTo and
 * renderToString deliver it, setPov binds the component, and getControl describes the control in
 * JSON.
 */
package org.pentaho.dashboards.pov;

import java.io.IOException;
import java.io.OutputStream;

import org.pentaho.dashboards.model.ThemeRef;
import org.pentaho.platform.api.engine.IPentahoSession;

public interface PovRenderer {
  void writeTo(ThemeRef theme, IPentahoSession session, OutputStream out, boolean ajax) throws IOException;

  void appendTo(ThemeRef theme, IPentahoSession session, StringBuilder sb, boolean ajax);

  String renderToString(ThemeRef theme, IPentahoSession session, boolean ajax);

  void setPov(Pov pov);

  org.pentaho.platform.util.JsonObject getControl();
}
