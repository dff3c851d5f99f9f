/*
 * Checks Messages.getEscapedMessage against a copy of the plug-in folder whose messages.properties
 * gets one more key appended, read through a TestHost started over that copy.
 */
package org.pentaho.dashboards.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pentaho.host.TestHost;

/** Messages of the plug-in's bundle, through the host's resource loader. */
class MessagesTest {

  @TempDir
  Path temp;

  @Test
  void escapedMessageWritesNonAsciiAsCharacterReferences() throws Exception {
    Path plugin = temp.resolve( "plugin-copy" );
    FileUtils.copyDirectory( new File( "src/main/plugin" ), plugin.toFile() );
    Files.writeString( plugin.resolve( "resources/messages/messages.properties" ), "\ntest.price=Caf\\u00e9 \\u20ac5\n",
        StandardOpenOption.APPEND );
    // The empty settings map leaves TestHost on src/main/plugin, and the "plugin" host setting
    // then points the host at the copy instead.
    try ( TestHost host = new TestHost( temp, Map.of(), "plugin", plugin.toString() ) ) {
      assertEquals( "Caf&#xe9; &#x20ac;5", Messages.getEscapedMessage( "test.price" ) );
      assertEquals( "(none)", Messages.getEscapedMessage( "PovRenderer.USER_EMPTY_OPTION" ) );
      // a key the bundle lacks comes back marked
      assertEquals( "!no.such.key!", Messages.getEscapedMessage( "no.such.key" ) );
    }
  }
}
