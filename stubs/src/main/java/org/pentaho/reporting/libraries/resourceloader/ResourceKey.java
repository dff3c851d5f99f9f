// Stand-in for the reporting library's resource key: an opaque handle; nothing reads it back.
package org.pentaho.reporting.libraries.resourceloader;

public class ResourceKey {

  ResourceKey() {
  }
}
