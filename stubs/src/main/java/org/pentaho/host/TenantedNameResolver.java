// Part of the host example: the tenant name resolver registered as "tenantedRoleNameUtils".
// A tenant-qualified principal name has the form "/<tenant>/<name>"; getPrincipleName gives
// <name> for it, and returns any other name (the plain form, "<name>") unchanged.
package org.pentaho.host;

import org.pentaho.platform.api.mt.ITenantedPrincipleNameResolver;

class TenantedNameResolver implements ITenantedPrincipleNameResolver {

  @Override
  public String getPrincipleName( String principleId ) {
    if ( principleId == null || !principleId.startsWith( "/" ) ) {
      return principleId;
    }
    int end = principleId.indexOf( '/', 1 );
    return end < 0 ? principleId : principleId.substring( end + 1 );
  }
}
