// Stand-in for the platform's tenant name resolver: turns a tenant-qualified principal name into its plain name.
package org.pentaho.platform.api.mt;

public interface ITenantedPrincipleNameResolver {

  String getPrincipleName( String principleId );
}
