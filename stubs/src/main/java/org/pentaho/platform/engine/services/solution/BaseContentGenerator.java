// Stand-in for the platform's content generator base: holds what the host gives a generator
// (session, output handler, parameter providers, instance id); subclasses write createContent().
package org.pentaho.platform.engine.services.solution;

import java.util.Map;

import org.pentaho.platform.api.engine.IContentGenerator;
import org.pentaho.platform.api.engine.IOutputHandler;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoBase;

public abstract class BaseContentGenerator extends PentahoBase implements IContentGenerator {

  private static final long serialVersionUID = 1L;

  protected Map<String, IParameterProvider> parameterProviders;

  protected IOutputHandler outputHandler;

  protected IPentahoSession userSession;

  protected String instanceId;

  @Override
  public abstract void createContent() throws Exception;

  @Override
  public void setSession( IPentahoSession session ) {
    this.userSession = session;
  }

  @Override
  public void setOutputHandler( IOutputHandler outputHandler ) {
    this.outputHandler = outputHandler;
  }

  @Override
  public void setParameterProviders( Map<String, IParameterProvider> parameterProviders ) {
    this.parameterProviders = parameterProviders;
  }

  public void setInstanceId( String instanceId ) {
    this.instanceId = instanceId;
  }

  public String getObjectName() {
    return getClass().getName();
  }
}
