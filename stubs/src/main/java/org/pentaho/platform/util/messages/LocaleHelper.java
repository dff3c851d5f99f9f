// Stand-in for the platform's locale helper: output encoding UTF-8, the JVM's default locale.
package org.pentaho.platform.util.messages;

import java.util.Locale;

public class LocaleHelper {

  public static String getSystemEncoding() {
    return "UTF-8";
  }

  public static Locale getLocale() {
    return Locale.getDefault();
  }
}
