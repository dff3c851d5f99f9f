// Stand-in for the platform's content generator: answers one request into its output handler.
package org.pentaho.platform.api.engine;

import java.util.Map;

public interface IContentGenerator {

  void setSession( IPentahoSession session );

  void setOutputHandler( IOutputHandler outputHandler );

  void setParameterProviders( Map<String, IParameterProvider> parameterProviders );

  void createContent() throws Exception;
}
