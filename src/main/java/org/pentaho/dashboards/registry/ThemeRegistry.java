/*
 * Builds the list of dashboard themes from each theme.properties file the plugin resource loader
 * finds relative to DashboardRenderer, treating the folder that holds each file as one theme. Name
 * and priority come from the localized bundle for that folder or, failing that, from the raw
 * properties file, and a preview image is looked up in the theme's resource folder. getAllThemes
 * and getThemesList both rescan through refreshThemes on the lazily created shared instance, and
 * the result is sorted by descending priority.
 */
package org.pentaho.dashboards.registry;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.dashboards.content.DashboardRenderer;
import org.pentaho.dashboards.model.Theme;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.engine.core.system.PentahoSystem;

public class ThemeRegistry
  implements Serializable
{
  private static final long serialVersionUID = 108951746873364393L;
  public static final String THEMES_FOLDER = "themes";
  private static ThemeRegistry instance;
  /**
   * Replaced wholesale by refreshThemes and never edited in place.
   */
  private List<Theme> themes = new ArrayList();
  private static final Log log = LogFactory.getLog(ThemeRegistry.class);

  public static ThemeRegistry getInstance()
  {
    if (instance == null)
    {
      instance = new ThemeRegistry();
    }
    return instance;
  }

  public static List<Theme> getAllThemes()
  {
    ThemeRegistry.getInstance().refreshThemes();
    return getInstance().getThemes();
  }

  protected List<Theme> loadThemes()
  {
    List themes = new ArrayList();

    IPluginResourceLoader resLoader = PentahoSystem.get(IPluginResourceLoader.class);
    List urls = resLoader.findResources(DashboardRenderer.class, "theme.properties");
    Iterator iter = urls.iterator();
    while (iter.hasNext())
    {
      URL url = (URL) iter.next();
      File file = FileUtils.toFile(url);
      // The folder holding theme.properties supplies the theme path and is the default display
      // name.
      File themeDir = file.getParentFile();

      // Prefer the localized theme bundle, fall back to the raw properties file
      Properties props = readThemeProperties(resLoader, file);
      // Null means the bundle could not be loaded, and if the raw file also fails to read, the
      // theme is left out altogether.
      if (props == null) {
        props = new Properties();
        try (InputStream in = url.openStream()) {
          props.load(in);
        } catch (Exception e) {
          log.error("Could not read theme properties file " + url.getPath());
          continue;
        }
      }
      String name = props.getProperty("name", themeDir.getName());
      String priorityStr = props.getProperty("priority", "0");
      int priority = 0;
      try {
        // "10" parses to 10, while text such as "high" or " 5" falls back to 0 with a warning; a
        // missing key defaults to "0" and logs nothing.
        priority = Integer.valueOf(priorityStr).intValue();
      } catch (NumberFormatException nfe) {
        priority = 0;
        log.warn("No theme priority found, using natural order");
      }

      // Previews live in <theme>/dashboards/<theme name>, such as blue/dashboards/blue for a
      // folder named blue.
      File themeResourceDir = new File(themeDir, "dashboards/" + themeDir.getName());
      File[] possibleThumbnails = themeResourceDir.listFiles();
      String thumbnail = null;
      // The first matching preview file in listing order wins. listFiles gives no fixed order, so
      // when several exist, which one is picked is not fixed. Without the folder there is none.
      for (File f : possibleThumbnails != null ? possibleThumbnails : new File[0]) {
        String fileName = f.getName();
        if ("preview.png".equalsIgnoreCase(fileName)) {
          thumbnail = fileName;
          break;
        }
        if ("preview.gif".equalsIgnoreCase(fileName)) {
          thumbnail = fileName;
          break;
        }
        if ("preview.jpg".equalsIgnoreCase(fileName)) {
          thumbnail = fileName;
          break;
        }
        if ("preview.jpeg".equalsIgnoreCase(fileName)) {
          thumbnail = fileName;
          break;
        }
      }

      Theme theme = new Theme();
      theme.setName(name);
      theme.setPath(themeDir.getName());
      theme.setSortOrder(priority);
      if (thumbnail != null) {
        // Matching ignores case but the name is kept as it is on disk, giving for example
        // "../dashboards/service/themes/blue/Preview.png".
        theme.setThumbnail("../dashboards/service/themes/" + themeDir.getName() + '/' + thumbnail);
      }
      themes.add(theme);
    }
    sortThemes(themes);
    return themes;
  }

  private Properties readThemeProperties(IPluginResourceLoader resLoader, File file)
  {
    Properties properties = new Properties();
    try {
      String themeFolder = file.getParentFile().getName();
      String baseMessagesName = "themes/" + themeFolder + "/theme";
      // The base name is "themes/<folder>/theme", and any exception while loading or copying
      // yields null, which the caller takes as the cue to read the raw file.
      ResourceBundle messages = resLoader.getResourceBundle(getClass(), baseMessagesName);
      for (String propertyKey : messages.keySet())
        properties.put(propertyKey, messages.getString(propertyKey));
    }
    catch (Exception e) {
      properties = null;
    }
    return properties;
  }

  // Sorts by descending priority
  public static void sortThemes(List<Theme> themes)
  {
    // A higher sortOrder sorts first, so 10, 5, 0, and because Collections.sort is stable, equal
    // priorities keep the order the loader listed them in.
    Collections.sort(themes, new Comparator() {
      public int compareThemes(Theme theme1, Theme theme2) {
        if (theme1.getSortOrder() > theme2.getSortOrder())
          return -1;
        if (theme1.getSortOrder() < theme2.getSortOrder()) {
          return 1;
        }
        return 0;
      }

      @Override
      public int compare(Object obj1, Object obj2)
      {
        return compareThemes((Theme)obj1, (Theme)obj2);
      } } );
  }

  public void refreshThemes() {
    // Callers already holding the old list keep it, since the new one is built in full before the
    // swap.
    themes = loadThemes();
  }

  public static org.pentaho.platform.util.JsonObject getThemesList()
  {
    ThemeRegistry.getInstance().refreshThemes();
    List list = getInstance().getThemes();

    org.pentaho.platform.util.JsonArray array = new org.pentaho.platform.util.JsonArray("Themes");
    for (Theme theme : (List<Theme>) list)
    {
      array.addItem(theme.toNode());
    }
    // Each theme becomes one node of a JSON array named "Themes", in sorted order.
    return array;
  }

  public List<Theme> getThemes()
  {
    return themes;
  }
}
