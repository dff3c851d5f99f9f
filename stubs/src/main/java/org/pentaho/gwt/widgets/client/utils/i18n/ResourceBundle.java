// Stand-in for the widget library's ResourceBundle: fetches <path><name>.properties, then the
// variants of the browser's language (<name>_<lang>, <name>_<lang>_<COUNTRY>), each over HTTP and
// each overriding the one before; a missing file is skipped. The fetches are synchronous, so
// bundleLoaded is called before the constructor returns.
package org.pentaho.gwt.widgets.client.utils.i18n;

import java.util.HashMap;
import java.util.Map;

public class ResourceBundle {

  private final Map<String, String> messages = new HashMap<String, String>();

  public ResourceBundle(String path, String bundleName, boolean attemptLocalizedFetches,
      IResourceBundleLoadCallback callback) {
    load(path + bundleName + ".properties"); //$NON-NLS-1$
    String locale = attemptLocalizedFetches ? language() : null;
    if (locale != null && locale.length() >= 2) {
      load(path + bundleName + "_" + locale.substring(0, 2) + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
      if (locale.length() >= 5) {
        load(path + bundleName + "_" + locale.substring(0, 2) + "_" + locale.substring(3, 5).toUpperCase() //$NON-NLS-1$ //$NON-NLS-2$
            + ".properties"); //$NON-NLS-1$
      }
    }
    if (callback != null) {
      callback.bundleLoaded(bundleName);
    }
  }

  public String getString(String key) {
    return getString(key, null);
  }

  public String getString(String key, String defaultValue) {
    String value = messages.get(key);
    return value == null ? defaultValue : value;
  }

  /** The message, or the default, with each {i} replaced by args[i]. */
  public String getString(String key, String defaultValue, String... args) {
    String value = getString(key, defaultValue);
    for (int i = 0; value != null && args != null && i < args.length; i++) {
      value = value.replace("{" + i + "}", String.valueOf(args[i])); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return value;
  }

  private void load(String url) {
    String text = fetch(url);
    if (text == null) {
      return;
    }
    String[] lines = text.replace("\r", "").split("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i].trim();
      // a line ending in an odd number of backslashes goes on in the next
      while (line.endsWith("\\") && !line.endsWith("\\\\") && i + 1 < lines.length) { //$NON-NLS-1$ //$NON-NLS-2$
        line = line.substring(0, line.length() - 1) + lines[++i].trim();
      }
      if (line.length() == 0 || line.startsWith("#") || line.startsWith("!")) { //$NON-NLS-1$ //$NON-NLS-2$
        continue;
      }
      int split = 0;
      while (split < line.length() && "=: \t".indexOf(line.charAt(split)) < 0) { //$NON-NLS-1$
        split += line.charAt(split) == '\\' ? 2 : 1;
      }
      String key = unescape(line.substring(0, Math.min(split, line.length())).trim());
      String value = line.substring(Math.min(split, line.length())).trim();
      if (value.startsWith("=") || value.startsWith(":")) { //$NON-NLS-1$ //$NON-NLS-2$
        value = value.substring(1).trim();
      }
      messages.put(key, unescape(value));
    }
  }

  private static String unescape(String text) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c != '\\' || i + 1 == text.length()) {
        sb.append(c);
        continue;
      }
      c = text.charAt(++i);
      if (c == 'u' && i + 4 < text.length()) {
        sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
        i += 4;
      } else {
        sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c);
      }
    }
    return sb.toString();
  }

  private static native String language() /*-{
    return $wnd.navigator.language || null;
  }-*/;

  private static native String fetch(String url) /*-{
    try {
      var request = new $wnd.XMLHttpRequest();
      request.open("GET", url, false);
      request.send();
      return request.status == 200 ? request.responseText : null;
    } catch (e) {
      return null;
    }
  }-*/;
}
