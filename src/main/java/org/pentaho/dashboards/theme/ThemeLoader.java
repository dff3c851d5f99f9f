package org.pentaho.dashboards.theme;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.pentaho.dashboards.content.DashboardLifecycleListener;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.engine.core.system.PentahoSystem;

/**
 * Resolves theme resources through an ordered list of theme ids: requested theme, its declared
 * parents, then DEFAULT_THEME.
 */
public class ThemeLoader implements Serializable {
  private static final long serialVersionUID = -3535291146316563308L;

  public static final String PARENT_KEY = "parent"; //$NON-NLS-1$

  public static final String DEFAULT_THEME = "20-default"; //$NON-NLS-1$

  private List<String> themeIds = new ArrayList<String>();

  /**
   * Example: theme "a" declaring parent=b and parent2=c gives [a, b, c, 20-default]. Parents of
   * parents are not read.
   */
  public ThemeLoader(String themeId) {
    themeIds.add(themeId);
    loadParents(themeId);
    if (!themeId.equals(DEFAULT_THEME) && !themeIds.contains(DEFAULT_THEME)) {
      themeIds.add(DEFAULT_THEME);
    }
  }

  public String getThemeId() {
    return themeIds.get(0);
  }

  /**
   * Reads parent, parent2, parent3 and so on, stopping at the first missing number. Any load
   * failure leaves the list unchanged.
   */
  public void loadParents(String themeId) {
    if (!staysInside(themeId)) {
      return;
    }
    String propFile = "themes/" + themeId + "/theme.properties"; //$NON-NLS-1$ //$NON-NLS-2$
    try (InputStream propsStream = PentahoSystem.get(IPluginResourceLoader.class).getResourceAsStream(ThemeLoader.class,
          propFile)) {
      Properties props = new Properties();
      props.load(propsStream);
      if (!props.containsKey(PARENT_KEY)) {
        return;
      }
      themeIds.add(props.getProperty(PARENT_KEY));
      int count = 2;
      while (props.containsKey(PARENT_KEY + count)) {
        themeIds.add(props.getProperty(PARENT_KEY + count));
        count++;
      }
    } catch (Exception e) {

    }
  }

  /**
   * Inserts at size-2: adding s to [a, b, c, 20-default] gives [a, b, s, c, 20-default]. Requires at
   * least two entries, otherwise the index is negative and add throws.
   */
  public void addFallback(final String themeId) {
    themeIds.add(themeIds.size() - 2, themeId);
  }

  /**
   * Writes from the first theme that has the path. An IOException is rethrown only from the last
   * theme. If no theme has it, nothing is written.
   */
  public void writeResource(final String path, final OutputStream out) throws IOException {
    int count = 1;
    for (String themeId : themeIds) {
      try {
        if (writeFromTheme(path, themeId, out)) {
          // stop searching when we've found the resource
          return;
        }
      } catch (IOException e) {
        if (count == themeIds.size()) {
          // throw exception if we haven't found the resource and this is the last theme
          throw e;
        }
        // swallow exception if we haven't found the resource and this isn't the last theme
      }
      count++;
    }
  }

  public boolean writeFromTheme(final String path, String themeId, final OutputStream out) throws IOException {
    if (!staysInside(themeId) || !staysInside(path)) {
      return false;
    }
    // The theme id appears twice: themes/<id>/dashboards/<id>/<path>.
    String fullName = "themes/" + themeId + "/dashboards/" + themeId + "/" + path; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    DashboardLifecycleListener dll = DashboardLifecycleListener.getInstance();
    ByteArrayOutputStream bout = (ByteArrayOutputStream) dll.getThemeCache(fullName);

    if (bout != null){
      out.write(bout.toByteArray());
      return true;
    } else {
      byte[] resourceAsBytes = PentahoSystem.get(IPluginResourceLoader.class, null).getResourceAsBytes(getClass(), fullName);
      if (resourceAsBytes != null) {
        out.write(resourceAsBytes);
        // The cache is filled only when enabled, but it is read on every call.
        if (dll.isCacheEnabled()) {
          bout = new ByteArrayOutputStream(resourceAsBytes.length);
          bout.write(resourceAsBytes);
          dll.putThemeCache(fullName, bout);
        }
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * First tries the variant in every theme, then the plain name in every theme. A
   * variant in the default theme therefore wins over a plain file in the requested theme.
   */
  public String getResourceString(String name, String variant, String fileExtension) throws IOException {
    IOException ioException = null;
    for (String themeId : themeIds) {
      try {
        String str = loadFromTheme(name, variant, themeId, fileExtension);
        if (str == null) {
          continue;
        }
        return str;
      } catch (IOException e) {
        ioException = (ioException == null ? e : ioException);
      }
    }
    for (String themeId : themeIds) {
      try {
        String str = loadFromTheme(name, null, themeId, fileExtension);
        if (str == null) {
          continue;
        }
        return str;
      } catch (IOException e) {
        ioException = (ioException == null ? e : ioException);
      }
    }

    throw new IOException(Messages.getRawMessage("ThemeLoader.ERROR_0001_ELEMENT_NOT_FOUND")); //$NON-NLS-1$
  }

  public String loadFromTheme(String name, String variant, String theme, String fileExtension) throws IOException {
    // Example: ("header", "en", "html") gives "header-en.html". A null variant gives
    // "header.html".
    String relative = name + (variant != null ? "-" + variant : "") + "." + fileExtension; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    if (!staysInside(theme) || !staysInside(relative)) {
      return null;
    }
    String path = "themes/" + theme + "/" + relative; //$NON-NLS-1$
    String str = (String) DashboardLifecycleListener.getInstance().getThemeCache(path);
    if (str != null) {
      return str;
    } else {
      str = PentahoSystem.get(IPluginResourceLoader.class, null).getResourceAsString(getClass(), path);
      DashboardLifecycleListener.getInstance().putThemeCache(path, str);
      return str;
    }
  }

  /**
   * A null path counts as inside. Splits on / and \. "a/../../b" goes to depth 1, 0, -1 and is
   * rejected. Empty and "." segments leave the depth unchanged.
   */
  private static boolean staysInside(String relativePath) {
    if (relativePath == null) {
      return true;
    }
    int depth = 0;
    for (String segment : relativePath.split("[/\\\\]")) { //$NON-NLS-1$
      if (segment.equals("..")) { //$NON-NLS-1$
        if (--depth < 0) {
          return false;
        }
      } else if (!segment.isEmpty() && !segment.equals(".")) { //$NON-NLS-1$
        depth++;
      }
    }
    return true;
  }

}
