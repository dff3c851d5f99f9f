// Part of the host example: the session of one HTTP session (id, user name, roles, action name).
package org.pentaho.host;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.security.SecurityHelper;

class HostSession implements IPentahoSession, Serializable {

  private static final long serialVersionUID = 1L;

  private final String id;
  private final String name;
  private final Map<String, Object> attributes = new ConcurrentHashMap<>();
  private volatile String actionName;

  HostSession( String id, String name, List<String> roles ) {
    this.id = id;
    this.name = name;
    attributes.put( SecurityHelper.ROLES_ATTRIBUTE, roles );
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setActionName( String actionName ) {
    this.actionName = actionName;
  }

  @Override
  public String getActionName() {
    return actionName;
  }

  @Override
  public Object getAttribute( String attributeName ) {
    return attributes.get( attributeName );
  }
}
