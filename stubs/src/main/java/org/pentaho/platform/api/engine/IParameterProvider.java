// Stand-in for the platform's parameter provider: the named values of a request or a path.
package org.pentaho.platform.api.engine;

import java.util.Iterator;

public interface IParameterProvider {

  Object getParameter( String name );

  String getStringParameter( String name, String defaultValue );

  String[] getStringArrayParameter( String name, String[] defaultValue );

  long getLongParameter( String name, long defaultValue );

  Iterator<String> getParameterNames();
}
