// Part of the host example: the cache manager, regions of key/value pairs held in memory
// (null values allowed, as the plug-in caches misses too).
package org.pentaho.host;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pentaho.platform.api.engine.ICacheManager;

class MemoryCacheManager implements ICacheManager {

  private final Map<String, Map<Object, Object>> regions = new ConcurrentHashMap<>();

  @Override
  public boolean addCacheRegion( String region ) {
    return regions.putIfAbsent( region, Collections.synchronizedMap( new HashMap<>() ) ) == null;
  }

  @Override
  public void removeRegionCache( String region ) {
    regions.remove( region );
  }

  @Override
  public Object getFromRegionCache( String region, Object key ) {
    Map<Object, Object> values = regions.get( region );
    return values == null ? null : values.get( key );
  }

  @Override
  public void putInRegionCache( String region, Object key, Object value ) {
    Map<Object, Object> values = regions.get( region );
    if ( values != null ) {
      values.put( key, value );
    }
  }
}
