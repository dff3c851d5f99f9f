/*
 * Checks through a test host, started once with caching on and once with it off, that a theme
 * stylesheet read through the service URL and through ThemeResourceProvider keeps returning its
 * first content after the file changes only while caching is on. It also checks that closing the
 * host drops the file, theme and template cache regions.
 */
package org.pentaho.dashboards.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pentaho.host.TestHost;
import org.pentaho.platform.api.engine.ICacheManager;
import org.pentaho.platform.engine.core.system.PentahoSystem;

/** The cache regions of the lifecycle listener, through the host. */
class CacheTest {

  @TempDir
  Path temp;

  @Test
  void themeAndFileRegionsServeTheFirstContentOnlyWhenTheCacheIsOn() throws Exception {
    for ( String cache : new String[] { "true", "false" } ) {
      // Each pass gets its own folder, named after the flag, so the host with caching on and the
      // host with it off share no files.
      try ( TestHost host = new TestHost( Files.createDirectories( temp.resolve( cache ) ), Map.of( "cache", cache ) ) ) {
        Path css = host.plugin.resolve( "themes/20-default/dashboards/20-default/20-default.css" );
        String first = Files.readString( css );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // the same file through the theme region (the service) and through the file region
        assertEquals( first, host.get( "/api/repos/dashboards/service/themes/20-default/20-default.css" ).body() );
        new ThemeResourceProvider().writeTemplateTo( "20-default/20-default.css", "dashboards", out, null );
        assertEquals( first, out.toString() );

        // Both paths are read once before the file is overwritten, so a cache that is on already
        // holds the first text; with "true" both must still return it, with "false" both return
        // "changed".
        Files.writeString( css, "changed" );
        String expected = cache.equals( "true" ) ? first : "changed";
        assertEquals( expected, host.get( "/api/repos/dashboards/service/themes/20-default/20-default.css" ).body() );
        // The buffer is emptied so the second write is compared on its own and not appended to the
        // first.
        out.reset();
        new ThemeResourceProvider().writeTemplateTo( "20-default/20-default.css", "dashboards", out, null );
        assertEquals( expected, out.toString() );
      }
      // after the stop the regions are gone: adding one creates it anew
      ICacheManager manager = PentahoSystem.getCacheManager( null );
      for ( String region : new String[] { "file", "theme", "template" } ) {
        // The region name is the failure message, so a failing run shows which region was still
        // present.
        assertTrue( manager.addCacheRegion( region ), region );
      }
    }
  }
}
