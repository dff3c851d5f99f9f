/*
 * Tests the service's plain commands through a TestHost. baseurl and contextpath echo the host's
 * own address and context path. An unknown command answers empty, and checkWhiteList judges URLs
 * against the url-white-list setting. Turning dashboard-printing-enabled off shuts every print
 * entry point. HostPatternMatcher is also called directly to pin down its wildcard rules.
 */
package org.pentaho.dashboards.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pentaho.host.TestHost;

/** The service's plain commands, through the host example's joining of the plug-in. */
class ServiceCommandsTest {

  @TempDir
  Path temp;

  @Test
  void baseUrlContextPathAndUnknownCommand() throws Exception {
    try ( TestHost host = new TestHost( temp ) ) {
      // The base URL is built from the loopback address and the host's port, and ends with the
      // context path "/".
      assertEquals( "http://127.0.0.1:" + host.port() + "/", host.service( "command=baseurl" ) );
      assertEquals( "/", host.service( "command=contextpath" ) );
      // An unknown command gives an empty body rather than an error text.
      assertEquals( "", host.service( "command=nosuchcommand" ) );
      // Under default settings this host is accepted.
      assertEquals( "Good", host.service( "command=checkWhiteList&url=http://x.example.com/a" ) );
    }
  }

  @Test
  void contextPathOfTheHost() throws Exception {
    // With context path /bi, the requests below spell out the /bi prefix in full and go through
    // get.
    try ( TestHost host = new TestHost( temp, Map.of(), "context-path", "/bi" ) ) {
      assertEquals( "/bi/", get( host, "/bi/api/repos/dashboards/service?command=contextpath" ) );
      assertEquals( "http://127.0.0.1:" + host.port() + "/bi/",
          get( host, "/bi/api/repos/dashboards/service?command=baseurl" ) );
    }
  }

  private static String get( TestHost host, String path ) throws Exception {
    return host.get( path ).body();
  }

  @Test
  void whiteListPatterns() throws Exception {
    // Entries are separated by newlines and padded with spaces, so each one is trimmed before
    // matching.
    try ( TestHost host = new TestHost( temp, Map.of( "url-white-list", "\n  *.example.com\n  Data.ORG:8080\n" ) ) ) {
      assertEquals( "Good", host.service( "command=checkWhiteList&url=http://x.example.com/a" ) );
      assertEquals( "Good", host.service( "command=checkWhiteList&url=http://x.example.com:8080/a" ) );
      assertEquals( "Good", host.service( "command=checkWhiteList&url=https://example.com" ) );
      assertEquals( "Bad", host.service( "command=checkWhiteList&url=http://y.x.example.com/a" ) );
      // Data.ORG matches data.org, so host names compare without case. The pattern's port 8080
      // must also appear, so plain data.org is Bad on the next line.
      assertEquals( "Good", host.service( "command=checkWhiteList&url=http://data.org:8080/q" ) );
      assertEquals( "Bad", host.service( "command=checkWhiteList&url=http://data.org/q" ) );
      assertEquals( "Bad", host.service( "command=checkWhiteList&url=http://example.org/" ) );
    }
  }

  @Test
  void printingCanBeDisabled() throws Exception {
    // Printing off: the printAuth command, a GET on the print endpoint and the print post all
    // answer ERROR_0034, and the page hides printing.
    try ( TestHost off = new TestHost( temp, Map.of( "dashboard-printing-enabled", "false" ) ) ) {
      assertEquals( "ERROR_0034 - Dashboard printing is not enabled", off.service( "command=printAuth" ) );
      assertEquals( "ERROR_0034 - Dashboard printing is not enabled", off.get( "/api/repos/dashboards/print" ).body() );
      assertEquals( "ERROR_0034 - Dashboard printing is not enabled",
          off.post( Map.of( "command", "print", "dashboard", "<html><body></body></html>" ) ) );
      off.enterSession( "admin", "Administrator" );
      assertTrue( off.page( "/public/sample.xdash", true ).contains( "printVisible = false;" ) );
    }
  }

  @Test
  void patternRules() {
    // a.*.com matches a.b.com. It does not match b.b.com, whose first label differs, or a.com,
    // which has no label for the star.
    String[] patterns = { "a.*.com" };
    assertTrue( HostPatternMatcher.matchesHost( "http://a.b.com", patterns ) );
    assertFalse( HostPatternMatcher.matchesHost( "http://b.b.com", patterns ) );
    assertFalse( HostPatternMatcher.matchesHost( "http://a.com", patterns ) );
    // A scheme-less URL checked against a single empty pattern gives false.
    assertFalse( HostPatternMatcher.matchesHost( "a.b.com", new String[] { "" } ) );
  }
}
