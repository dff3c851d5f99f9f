// Stand-in for the reporting library's resource manager: makes resource keys.
package org.pentaho.reporting.libraries.resourceloader;

import java.util.Map;

public class ResourceManager {

  /** There are no loaders to register: keys only name their resource. */
  public void registerDefaults() {
  }

  /** The settings are built in memory and never loaded by key: the key does not keep the identifier. */
  public ResourceKey createKey(Object identifier, Map<String, Object> context) {
    return new ResourceKey();
  }
}
