// Stand-in for the reporting library's resource key: an opaque handle on a named resource.
package org.pentaho.reporting.libraries.resourceloader;

public class ResourceKey {

  private final Object identifier;

  ResourceKey(Object identifier) {
    this.identifier = identifier;
  }
}
