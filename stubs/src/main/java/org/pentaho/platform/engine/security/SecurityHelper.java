// Stand-in for the platform's security helper: the Authentication of the current session's user,
// with one authority per role of the session's "roles" attribute (a collection of role names).
package org.pentaho.platform.engine.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class SecurityHelper {

  /** The session attribute that holds the user's role names. */
  public static final String ROLES_ATTRIBUTE = "roles";

  private static final SecurityHelper INSTANCE = new SecurityHelper();

  public static SecurityHelper getInstance() {
    return INSTANCE;
  }

  /** The current session's user and roles; null when the thread has no session. */
  public Authentication getAuthentication() {
    IPentahoSession session = PentahoSessionHolder.getSession();
    if ( session == null ) {
      return null;
    }
    List<GrantedAuthority> authorities = new ArrayList<>();
    Object roles = session.getAttribute( ROLES_ATTRIBUTE );
    if ( roles instanceof Collection ) {
      for ( Object role : (Collection<?>) roles ) {
        authorities.add( new SimpleGrantedAuthority( role.toString() ) );
      }
    }
    return new UsernamePasswordAuthenticationToken( session.getName(), null, authorities );
  }
}
