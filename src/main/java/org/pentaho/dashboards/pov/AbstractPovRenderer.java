/*
 * Base for POV renderers that keeps the Pov being drawn and the include-empty flag. It builds both
 * output forms, bytes written to a stream and a returned String, from the single appendTo that
 * each subclass supplies.
 */
package org.pentaho.dashboards.pov;

import java.io.IOException;
import java.io.OutputStream;

import org.pentaho.dashboards.model.ThemeRef;
import org.pentaho.platform.api.engine.IPentahoSession;

public abstract class AbstractPovRenderer implements PovRenderer {

  private Pov pov;
  private boolean includeEmpty = false;

  public Pov getPov() {
    return pov;
  }

  public void setPov(Pov pov) {
    this.pov = pov;
  }

  public boolean getIncludeEmpty() {
    return includeEmpty;
  }

  public void setIncludeEmpty(boolean includeEmpty) {
    this.includeEmpty = includeEmpty;
  }

  public void writeTo(ThemeRef theme, IPentahoSession session, OutputStream out, boolean ajax) throws IOException {
    StringBuilder sb = new StringBuilder();
    appendTo(theme, session, sb, ajax);
    // String.getBytes() with no argument encodes with the platform default charset.
    out.write(sb.toString().getBytes());
  }

  public String renderToString(ThemeRef theme, IPentahoSession session, boolean ajax) {
    StringBuilder sb = new StringBuilder();
    appendTo(theme, session, sb, ajax);
    return sb.toString();
  }
}
