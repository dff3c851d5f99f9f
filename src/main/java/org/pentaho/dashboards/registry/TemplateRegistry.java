/*
 * Collects page templates from the plugin's templates folder: each html or xul file the plugin
 * resource loader finds becomes a Template with a path relative to that folder, an optional
 * thumbnail URL and a display name. getTemplatesList runs a fresh scan on the shared, lazily
 * created instance and returns the result as a JSON array named "Templates". A file that fails to
 * process is logged and skipped, so one bad file does not stop the scan.
 */
package org.pentaho.dashboards.registry;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.dashboards.model.Template;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.engine.core.system.PentahoSystem;

public class TemplateRegistry implements Serializable
{
  private static final long serialVersionUID = 5687622258762372071L;
  public static final String TEMPLATES_FOLDER = "templates";
  private static TemplateRegistry instance;
  private List<Template> templates;
  /**
   * Set true when the first scan finishes, even if some files failed, and never reset.
   */
  private boolean loaded;
  private Log log;

  public static TemplateRegistry getInstance()
  {
    if (instance == null)
    {
      instance = new TemplateRegistry();
    }
    return instance;
  }

  public TemplateRegistry()
  {
    log = LogFactory.getLog(TemplateRegistry.class);
    templates = new ArrayList();
    loaded = false;
  }

  public void loadTemplates()
  {
    IPluginResourceLoader resLoader = PentahoSystem.get(IPluginResourceLoader.class);
    // A new list for each scan drops the templates of earlier scans, so files removed from disk
    // vanish from the result.
    templates = new ArrayList();
    List urls = resLoader.findResources(getClass(), "templates/*");
    Iterator iter = urls.iterator();
    while (iter.hasNext())
    {
      URL url = (URL) iter.next();
      try
      {
        // File(URI) accepts only file: URIs, so a resource served any other way throws here and is
        // logged below.
        processTemplateFile(new TemplateFile(new File(url.toURI())));
      }
      catch (Exception e)
      {
        log.error(Messages.getRawFormattedMessage("ERROR_0001_COULD_NOT_PROCESS_TEMPLATE", url.getFile()), e);
      }
    }
    loaded = true;
  }

  /**
   * Path helpers that cut the absolute path around the extension and around the first "templates"
   * occurrence in it. For /p/templates/a/b.html the extension is "html", the base name "b", the
   * path without extension "/p/templates/a/b", the path after the segment "a/b.html", the path
   * from the segment "templates/a/b" and the path before templates "/p/templates".
   */
  class TemplateFile
  {
    private File file;

    public TemplateFile(File file)
    {
      this.file = file;
    }

    public String getAbsolutePath()
    {
      return file.getAbsolutePath();
    }

    public String getBaseName()
    {
      return file.getName().substring(0, getFileName().lastIndexOf(getExtension()) - 1);
    }

    public String getPathWithoutExtension()
    {
      String path = getAbsolutePath();
      return path.substring(0, path.length() - getExtension().length() - 1);
    }

    public String getPathFromSegment(String sigment)
    {
      String path = getAbsolutePath();
      return path.substring(path.indexOf(sigment), path.length() - getExtension().length() - 1);
    }

    public String getFileName()
    {
      return file.getName();
    }

    public String getExtension()
    {
      // The extension is the text after the last dot, so a name with no dot yields the whole name.
      return getFileName().substring(getFileName().lastIndexOf('.') + 1, getFileName().length());
    }

    public String getPathAfterSegment(String sigment)
    {
      String path = getAbsolutePath();
      return path.substring(path.indexOf(sigment) + sigment.length() + 1);
    }

    public String getPathBeforeTemplates(String sigment)
    {
      String path = getAbsolutePath();
      return path.substring(0, path.indexOf(TEMPLATES_FOLDER) + TEMPLATES_FOLDER.length());
    }
  }

  protected void processTemplateFile(TemplateFile file) throws Exception
  {
    String extension = file.getExtension();
    // The check ignores case, so B.HTML counts, and thumbnails, bundles and other files are passed
    // over without logging.
    if (("html".equalsIgnoreCase(extension)) || ("xul".equalsIgnoreCase(extension)))
    {
      Template template = new Template();
      // The template joins the list before its fields are set, so an exception further down leaves
      // a partly filled entry in the list.
      templates.add(template);

      // Backslashes become slashes, so a Windows path yields the same "a/b.html" as elsewhere.
      template.setPath(file.getPathAfterSegment(TEMPLATES_FOLDER).replace('\\', '/'));

      // Look for a thumbnail image next to the template, trying each image extension in turn
      String thumbnail = file.getPathWithoutExtension();

      String toCheck = null;
      toCheck = thumbnail + ".png";
      if (new File(toCheck).exists())
      {
        thumbnail = toCheck;
      }
      else
      {
        thumbnail = null;
      }
      if (thumbnail == null)
      {
        toCheck = file.getPathWithoutExtension() + ".gif";
        if (new File(toCheck).exists())
        {
          thumbnail = toCheck;
        }
        else
        {
          thumbnail = null;
        }
      }
      if (thumbnail == null)
      {
        toCheck = file.getPathWithoutExtension() + ".jpg";
        if (new File(toCheck).exists())
        {
          thumbnail = toCheck;
        }
        else
        {
          thumbnail = null;
        }
      }
      if (thumbnail == null)
      {
        toCheck = file.getPathWithoutExtension() + ".jpeg";
        if (new File(toCheck).exists())
        {
          thumbnail = toCheck;
        }
        else
        {
          thumbnail = null;
        }
      }
      if (thumbnail != null)
      {
        String pathBeforeTemplates = file.getPathBeforeTemplates(TEMPLATES_FOLDER);
        // Cutting at the templates folder keeps the relative part: /p/templates/a/b.png with
        // "/p/templates" gives "../dashboards/templates/a/b.png".
        template.setThumbnail("../dashboards/templates/"
            + thumbnail.substring(pathBeforeTemplates.length() + 1).replace('\\', '/'));
      }

      // The display name comes from the template's message bundle, else from the file name
      String name;
      IPluginResourceLoader resLoader = PentahoSystem
          .get(IPluginResourceLoader.class, null);
      try
      {
        // The bundle base name is the template path from the templates folder without its
        // extension, such as "templates/a/b", and only MissingResourceException falls back to the
        // file name.
        ResourceBundle messages = resLoader.getResourceBundle(getClass(), file.getPathFromSegment(TEMPLATES_FOLDER));
        name = messages.getString("name");
      }
      catch (MissingResourceException mre)
      {
        name = file.getBaseName();
      }
      template.setName(name);
    }
  }

  public static synchronized org.pentaho.platform.util.JsonObject getTemplatesList()
  {
    // The templates folder is rescanned on every call, one call at a time, as the list is shared.
    getInstance().loadTemplates();
    List list = getInstance().getTemplates();
    org.pentaho.platform.util.JsonArray array = new org.pentaho.platform.util.JsonArray("Templates");
    for (Template template : (List<Template>) list)
    {
      array.addItem(template.toNode());
    }
    // Items follow the order of the loader's URL list, with no sorting.
    return array;
  }

  public List<Template> getTemplates()
  {
    return templates;
  }

  public boolean isLoaded()
  {
    return loaded;
  }
}
