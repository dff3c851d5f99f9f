// Stand-in for the platform's UUID helper.
package org.pentaho.platform.util;

import java.util.UUID;

public class UUIDUtil {

  public static String getUUIDAsString() {
    return UUID.randomUUID().toString();
  }
}
