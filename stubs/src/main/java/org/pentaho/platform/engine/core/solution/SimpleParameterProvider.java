// Stand-in for the platform's map-backed parameter provider. A value may be a single object or an
// array; the string forms take an array's first element.
package org.pentaho.platform.engine.core.solution;

import java.util.Iterator;
import java.util.Map;

import org.pentaho.platform.api.engine.IParameterProvider;

public class SimpleParameterProvider implements IParameterProvider {

  private final Map<String, Object> parameters;

  public SimpleParameterProvider( Map<String, Object> parameters ) {
    this.parameters = parameters;
  }

  /** Sets a value, as the platform fills its global parameters. */
  public void setParameter( String name, Object value ) {
    parameters.put( name, value );
  }

  @Override
  public Object getParameter( String name ) {
    return parameters.get( name );
  }

  @Override
  public String getStringParameter( String name, String defaultValue ) {
    Object value = parameters.get( name );
    if ( value instanceof Object[] ) {
      Object[] values = (Object[]) value;
      value = values.length > 0 ? values[0] : null;
    }
    return value == null ? defaultValue : value.toString();
  }

  @Override
  public String[] getStringArrayParameter( String name, String[] defaultValue ) {
    Object value = parameters.get( name );
    if ( value == null ) {
      return defaultValue;
    }
    if ( value instanceof Object[] ) {
      Object[] values = (Object[]) value;
      String[] strings = new String[values.length];
      for ( int i = 0; i < values.length; i++ ) {
        strings[i] = String.valueOf( values[i] );
      }
      return strings;
    }
    return new String[] { value.toString() };
  }

  /** The value as a long, or the default when it is missing or not a number. */
  @Override
  public long getLongParameter( String name, long defaultValue ) {
    String value = getStringParameter( name, null );
    try {
      return value == null ? defaultValue : Long.parseLong( value.trim() );
    } catch ( NumberFormatException e ) {
      return defaultValue;
    }
  }

  @Override
  public Iterator<String> getParameterNames() {
    return parameters.keySet().iterator();
  }
}
