// Stand-in for the reporting library's resource manager: makes keys naming a resource.
package org.pentaho.reporting.libraries.resourceloader;

import java.util.Map;

public class ResourceManager {

  /** There are no loaders to register: keys only name their resource. */
  public void registerDefaults() {
  }

  public ResourceKey createKey(Object identifier, Map<String, Object> context) {
    return new ResourceKey(identifier);
  }
}
