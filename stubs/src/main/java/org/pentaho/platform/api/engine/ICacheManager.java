// Stand-in for the platform's cache manager: named regions of key/value pairs.
package org.pentaho.platform.api.engine;

public interface ICacheManager {

  boolean addCacheRegion( String region );

  void removeRegionCache( String region );

  /** The value, or null on a miss or a missing region. */
  Object getFromRegionCache( String region, Object key );

  void putInRegionCache( String region, Object key, Object value );
}
