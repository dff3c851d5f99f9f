/*
 * Tests the four template content loaders against a copy of the plug-in folder placed at
 * solution/system/dashboards. One host serves every test and is started once for the class. Each
 * loader must write a file of its own folder through writeTemplateTo and refuse a path that climbs
 * out. resolvePath must compare canonical paths and whole folder names, answering null, or
 * throwing for the template loader.
 */
package org.pentaho.dashboards.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pentaho.host.TestHost;

/** The template content loaders over the host's solution folder, the plug-in installed at system/dashboards. */
class TemplateLoadersTest {

  @TempDir
  static Path temp;

  static TestHost host;

  static Path plugin;

  @BeforeAll
  static void start() throws Exception {
    // The source plug-in folder is copied in, and script/a.js is added so the script loader has a
    // file to serve.
    plugin = temp.resolve( "solution/system/dashboards" );
    FileUtils.copyDirectory( new File( "src/main/plugin" ), plugin.toFile() );
    Files.writeString( Files.createDirectories( plugin.resolve( "script" ) ).resolve( "a.js" ), "var a = 1;" );
    // The plugin option points the host at this copy.
    host = new TestHost( temp, Map.of(), "plugin", plugin.toString() );
  }

  @AfterAll
  static void stop() throws Exception {
    host.close();
  }

  /**
   * Collects the loader's output in memory and decodes it as UTF-8, so the text can be compared
   * with the file on disk.
   */
  private static String write( TemplateContentLoader loader, String name ) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    loader.writeTemplateTo( name, "dashboards", out, null );
    return out.toString( "UTF-8" );
  }

  @Test
  void eachLoaderWritesAFileOfItsFolderAndRefusesOneOutside() throws Exception {
    // Each loader is paired with a name relative to its base and the same file's path relative to
    // the plug-in root: templates/, resources/, themes/<theme>/dashboards/<theme>/ and script/.
    Map<TemplateContentLoader, String[]> cases = Map.of(
        new SolutionTemplateLoader(), new String[] { "two-columns.html", "templates/two-columns.html" },
        new SolutionResourceProvider(), new String[] { "wizard/theme-box-fragment.html", "resources/wizard/theme-box-fragment.html" },
        new ThemeResourceProvider(), new String[] { "20-default/20-default.css", "themes/20-default/dashboards/20-default/20-default.css" },
        new ScriptResourceProvider(), new String[] { "a.js", "script/a.js" } );
    for ( Map.Entry<TemplateContentLoader, String[]> entry : cases.entrySet() ) {
      TemplateContentLoader loader = entry.getKey();
      assertEquals( Files.readString( plugin.resolve( entry.getValue()[1] ) ), write( loader, entry.getValue()[0] ) );
      // settings.xml exists, so only the refusal stops it
      String climb = loader instanceof ThemeResourceProvider ? "20-default/../../../../settings.xml" : "../settings.xml";
      // Any exception counts as a refusal; the loader's class name labels a failure.
      assertThrows( Exception.class, () -> write( loader, climb ), loader.getClass().getName() );
    }
  }

  @Test
  void containmentTakesCanonicalPathsAndWholeFolderNames() throws Exception {
    // back inside after climbing out is inside; a sibling folder whose name starts with the folder's is outside
    String[][] cases = { { "wizard/x.html", "../resources/wizard/x.html", "../resources2/x.html" }, { "a.js", "../script/a.js", "../script2/a.js" },
        { "dark/x.css", "dark/../../../../themes/dark/dashboards/dark/x.css", "dark/../../../../themes2/x.css" } };
    TemplateContentLoader[] loaders = { new SolutionResourceProvider(), new ScriptResourceProvider(), new ThemeResourceProvider() };
    for ( int i = 0; i < loaders.length; i++ ) {
      // resolvePath answers a path string, so both forms are compared through getCanonicalPath.
      assertEquals( new File( loaders[i].resolvePath( cases[i][0], "dashboards" ) ).getCanonicalPath(),
          new File( loaders[i].resolvePath( cases[i][1], "dashboards" ) ).getCanonicalPath() );
      assertNull( loaders[i].resolvePath( cases[i][2], "dashboards" ), cases[i][2] );
    }
    SolutionTemplateLoader templates = new SolutionTemplateLoader();
    assertEquals( new File( templates.resolvePath( "t.html", "dashboards" ) ).getCanonicalPath(),
        new File( templates.resolvePath( "../templates/t.html", "dashboards" ) ).getCanonicalPath() );
    // Where the other loaders answer null, the template loader throws for a sibling folder.
    assertThrows( IllegalArgumentException.class, () -> templates.resolvePath( "../templates2/t.html", "dashboards" ) );
    // the templates folder itself must lie in the solution's system folder
    assertThrows( IllegalArgumentException.class, () -> templates.resolvePath( "t.html", "../.." ) );
  }
}
