/*
 * Writes theme folders into a TestHost's plug-in folder and reads files through ThemeLoader,
 * checking the order of lookup: the theme itself, then any fallback added with addFallback, then
 * 20-default.
 */
package org.pentaho.dashboards.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pentaho.host.TestHost;

/** Theme files found along a theme's fallback chain, through the host's plug-in folder. */
class ThemeLoaderTest {

  @TempDir
  Path temp;

  /**
   * Creates the missing parent folders, since each theme path here is new.
   */
  private static void put( TestHost host, String path, String text ) throws Exception {
    Path file = host.plugin.resolve( path );
    Files.createDirectories( file.getParent() );
    Files.writeString( file, text );
  }

  private static String read( ThemeLoader loader, String path ) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    loader.writeResource( path, out );
    return out.toString();
  }

  @Test
  void anAddedFallbackComesAfterTheThemeAndBeforeTheDefault() throws Exception {
    // A non-empty settings map is what makes TestHost copy the plug-in folder, so put writes into
    // the copy and not into src/main/plugin.
    try ( TestHost host = new TestHost( temp, Map.of( "cache", "false" ) ) ) {
      // Theme b has no files, so a's parent adds nothing and y.css first comes from 20-default.
      put( host, "themes/a/theme.properties", "parent=b\n" );
      put( host, "themes/a/dashboards/a/x.css", "a" );
      put( host, "themes/s/dashboards/s/x.css", "s" );
      put( host, "themes/s/dashboards/s/y.css", "s" );
      put( host, "themes/20-default/dashboards/20-default/y.css", "default" );
      ThemeLoader loader = new ThemeLoader( "a" );
      assertEquals( "default", read( loader, "y.css" ) );
      // From here y.css is found in s before 20-default, while x.css still comes from a, although
      // s has one too.
      loader.addFallback( "s" );
      assertEquals( "a", read( loader, "x.css" ) );
      assertEquals( "s", read( loader, "y.css" ) );
    }
  }
}
