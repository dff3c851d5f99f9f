// Stand-in for the platform's user session: who is calling, what they asked for, their attributes.
package org.pentaho.platform.api.engine;

public interface IPentahoSession {

  String getId();

  String getName();

  void setActionName( String actionName );

  String getActionName();

  Object getAttribute( String name );
}
