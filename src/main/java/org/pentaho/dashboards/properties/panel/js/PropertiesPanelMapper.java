/*
 * Translates between a JavaScript widget object and PropertiesPanelModel through GWT native
 * methods. loadModel copies the widget's properties into the model and prunes dynamic parameters
 * whose source is absent from the before-render command. It then builds one Parameter per widget
 * parameter and merges same-named ones into a single pipe-separated value. On save, a
 * JsPropertiesSaver expands those values back into one row per value and writes the rows, plus the
 * output rows, onto the widget's parameter controllers. loadOutputParameters reads the model's
 * enabled flag, so it needs loadModel to have run first.
 */
package org.pentaho.dashboards.properties.panel.js;

import com.google.gwt.core.client.JavaScriptObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.pentaho.dashboards.bridge.CommandManager;
import org.pentaho.dashboards.bridge.Parameter;
import org.pentaho.dashboards.gwt.support.CsvSplitter;
import org.pentaho.dashboards.properties.panel.OutputParameterAssignment;
import org.pentaho.dashboards.properties.panel.PropertiesPanelCallback;
import org.pentaho.dashboards.properties.panel.PropertiesPanelModel;
import org.pentaho.gwt.widgets.client.utils.string.StringUtils;
import org.pentaho.reporting.libraries.base.util.CSVTokenizer;

public class PropertiesPanelMapper implements Serializable {
  private static final long serialVersionUID = -6876394918310257559L;

  public PropertiesPanelMapper() {
  }

  public static void loadModel( PropertiesPanelModel model, String onBeforeRenderParametersCommand,
                                JavaScriptObject widget, String title, String refreshPeriod, String details ) {
    model.setTitle( title );
    model.setRefreshPeriod( refreshPeriod );
    model.setDetails( details );
    model.setType( getType( widget ) );
    model.setContent( getContent( widget ) );
    model.setIconImgSrc( getIconImgSrc( widget ) );
    // The enabled value is read as a string and compared to "true".
    model.setEnabled( !getEnabledFlag( widget ).equals( "true" ) );

    String outputParameterStr = onBeforeRenderParametersCommand;
    List<Parameter.ParameterOption> selectedParams = new ArrayList<Parameter.ParameterOption>();

    // Each comma-separated entry must hold at least two ";"-separated parts, or p[1] throws; the
    // first two parts become a ParameterOption.
    if ( !StringUtils.isEmpty( outputParameterStr ) ) {
      outputParameterStr = CommandManager.unescape( outputParameterStr );
      String[] params = outputParameterStr.split( "," );
      for ( int i = 0; i < params.length; i++ ) {
        String[] p = params[i].split( ";" );
        selectedParams.add( new Parameter.ParameterOption( p[0], p[1] ) );
      }
    }

    int parameterCount = getParameterCount( widget );
    // Walks backward so removing index i never shifts indexes not yet visited.
    for ( int i = parameterCount - 1; i >= 0; i-- ) {
      // Uses a substring test on the unescaped command: with a null command every dynamic
      // parameter is removed, otherwise only those whose source text is absent.
      if ( isDynamicParameter( widget, i ) && ( outputParameterStr == null || !outputParameterStr.contains( getParameterSource( widget, i ) ) ) ) {
        removeParameterAt( widget, i );
        // Clears the controller once the last parameter is gone.
        if ( getParameterCount( widget ) == 0 ) {
          clearParameters( widget );
        }
      }
    }

    List<Parameter> assignments = buildParameterAssignments( widget, selectedParams );
    model.setParameterAssignments( assignments );
  }
  
  /**
   * Enables the Apply button on any change it hears, whatever the old or new value.
   */
  private static class EnabledChangeListener implements PropertyChangeListener {
    public void propertyChange( PropertyChangeEvent evt ){
      setEnabled( true );
    }
    public native void setEnabled( boolean enabled )
    /*-{
      $wnd.$('#propertiesPanelApply').prop('disabled', !enabled);
    }-*/;
  }

  /**
   * Entries are comma-separated name;enabled;id triples. With fewer parts the name doubles as the
   * id, and at least two parts are required. Example: "sales;true" gives name and id "sales" with
   * enabled true. Enabled is Boolean.parseBoolean, so anything but "true" (any case) is false.
   */
  public static void loadOutputParameters( PropertiesPanelModel model, final String outputs ){
    final List<OutputParameterAssignment> parameterAssignments = new ArrayList<OutputParameterAssignment>();
    if ( !StringUtils.isEmpty( outputs ) ) {
      String[] params = outputs.split( "," );
      for (int i = 0; i < params.length; i++) {
        final String[] p = params[i].split( ";" );
        if ( p.length == 3 ) { // name;enabled;id
          final OutputParameterAssignment opa = new OutputParameterAssignment( p[0], Boolean.parseBoolean( p[1] ), p[2], model.isEnabled() );
          opa.addPropertyChangeListener( "enabled", new EnabledChangeListener() );
          parameterAssignments.add( opa );
        }else{          
          // Any part count other than three reaches this branch, and only the first two parts are
          // used.
          final OutputParameterAssignment opa = new OutputParameterAssignment( p[0], Boolean.parseBoolean( p[1] ), p[0], model.isEnabled() );
          opa.addPropertyChangeListener( "enabled", new EnabledChangeListener() );
          parameterAssignments.add( opa );
        }
      }
    }
    model.setOutputParameterAssignments( parameterAssignments );
  }

  /**
   * Builds one Parameter per widget parameter, with dynamic ones carrying their source, then
   * merges them by name.
   */
  private static List<Parameter> buildParameterAssignments( JavaScriptObject widget, List<Parameter.ParameterOption> selectedParams ) {
    // The controller's count is read after loadModel pruned it, so indexes match the remaining
    // parameters.
    List<Parameter> assignments = new ArrayList<Parameter>();
    int parameterCount = getParameterCount( widget );
    
    Parameter p;
    for ( int i = 0; i < parameterCount; i++ ) {
      String name = getParameterName( widget, i );
      if ( isDynamicParameter( widget, i ) ) {
        String value = getParameterValue( widget, i );
        String source = getParameterSource( widget, i );          
        p = new Parameter(name, Parameter.ParameterType.DYNAMIC, source, selectedParams, value);
      } else { // is static parameter
        String value = getParameterValue( widget, i );
        // Static parameters pass their value as both the third and the last argument.
        p = new Parameter( name, Parameter.ParameterType.STATIC, value, selectedParams, value );
      }
      // Each parameter change to "_value_" enables Apply.
      p.addPropertyChangeListener( "_value_", new EnabledChangeListener() );      
      assignments.add( p );
    }
    return mergeDuplicates( assignments );
  }

  /**
   * Keeps the first parameter of each name and appends later values after a "|". Example: "East"
   * then " West " gives East|" West ". The result's order follows HashMap iteration, not the
   * widget's order.
   */
  private static List<Parameter> mergeDuplicates( List<Parameter> assignments ) {
    Map<String, Parameter> map = new HashMap<String, Parameter>();
    for ( Parameter p : assignments ) {
      if ( !map.containsKey( p.getName() ) ) {
        // TODO does this need to be value or handled differently for dynamic?
        p.setValue( quoteIfNeeded( p.getValue() ) );
        map.put( p.getName(), p );
      } else {
        // duplicate parameter - append the value using the separator
        Parameter matchedParam = map.get( p.getName() );
        matchedParam.setValue( matchedParam.getValue() + "|" + quoteIfNeeded( p.getValue() ) );
      }
    }
    return new ArrayList<Parameter>( map.values() );
  }

  /**
   * Wraps values that contain "|" or leading or trailing whitespace in double quotes, so the
   * tokenizer in expandValues reads them as one token with spaces kept.
   */
  private static String quoteIfNeeded( String value ) {
    if ( value.contains( "|" ) || !value.equals( value.trim() ) ) {
      return "\"" + value + "\"";
    }
    return value;
  }

  /**
   * Produces one [name, dynamic name or "", value] row per expanded value, so a merged "A|B"
   * parameter yields two rows.
   */
  public static String[][] toParameterRows( List<Parameter> assignments ) {
    List<Parameter> rowParams = new ArrayList<Parameter>();
    for ( Parameter p : assignments ) {
      rowParams.addAll( expandValues( p ) );
    }

    String[][] rows = new String[rowParams.size()][];
    for ( int i = 0; i < rowParams.size(); i++ ) {
      rows[i] = new String[3];
      rows[i][0] = rowParams.get( i ).getName();
      if ( rowParams.get( i ).getType() == Parameter.ParameterType.DYNAMIC ) {
        rows[i][1] = rowParams.get( i ).getDynamicName();
        rows[i][2] = rowParams.get( i ).getDynamicValue();
      } else {
        rows[i][1] = "";
        rows[i][2] = rowParams.get( i ).getValue();
      }
    }
    return rows;
  }

  /**
   * The rows mirror the name;enabled;id layout read by loadOutputParameters, with enabled written
   * as "true" or "false".
   */
  private static String[][] toOutputRows( List<OutputParameterAssignment> outputParameterAssignments ){
    final int size = outputParameterAssignments.size();
    final String[][] ary = new String[size][3];
    for ( int i = 0; i < size; i++) {
      final OutputParameterAssignment opa = outputParameterAssignments.get( i );
      ary[ i ][ 0 ] = opa.getName();
      ary[ i ][ 1 ] = String.valueOf( opa.isEnabled() );
      ary[ i ][ 2 ] = opa.getId();
    }
    return ary;
  }

  /**
   * Splits the value on "|", honouring double quotes. Several tokens give one Parameter each. A
   * single token or an empty value with no dynamic name gives one Parameter holding the token or
   * "". A single-token dynamic parameter is returned as it is.
   */
  public static List<Parameter> expandValues( Parameter param ) {
    List<Parameter> outputParams = new ArrayList<Parameter>();
    CSVTokenizer st = new CSVTokenizer( param.getValue(), "|", "\"", true );
    Vector<Parameter.ParameterOption> options = param.getOptions();
    int tokens = st.countTokens();
    if ( tokens > 1 ) { // Multiple Values.
      while ( st.hasMoreTokens() ) {
        outputParams.add( new Parameter( param.getName(), param.getType(), st.nextToken(), options ) );
      }
    } else if ( param.getDynamicName() == null || param.getDynamicName().length() <= 0 ) { // Static
      // Values
      outputParams.add( new Parameter( param.getName(), param.getType(), tokens > 0 ? st.nextToken() : "", options ) );
    } else { // Dynamic Value
      outputParams.add( param );
    }
    return outputParams;
  }

  public static String[] splitOnSeparator( String param, String separator ) {
    return CsvSplitter.split( param, separator );
  }

  /**
   * Binds save to one widget so the controller can notify it like any other callback.
   */
  private static class JsPropertiesSaver implements PropertiesPanelCallback {
    private JavaScriptObject widget;

    public JsPropertiesSaver( JavaScriptObject widget ) {
      this.widget = widget;
    }

    @Override
    public void save( String title, String refreshInterval, List<Parameter> assignments,
                      List<OutputParameterAssignment> outputParameterAssignments ) {
      String[][] rows = toParameterRows( assignments );
      String[][] outputRows = toOutputRows( outputParameterAssignments );
      invokeSave( widget, title, refreshInterval, rows, outputRows );
    }
  }

  /**
   * Sets title and refresh period directly, then writes both row arrays. Each controller's
   * parametersAppliedCallback is read before writeParameters and assigned back after it, so the
   * write cannot leave a different callback in place.
   */
  private static native void invokeSave( JavaScriptObject widget, String title, String refreshInterval,
                                         String[][] parameters,
                                         String[][] outputParameters )
  /*-{
    widget.properties.title = title;
    widget.properties.refreshPeriod = refreshInterval;
    var parameterCallback = widget.parameterController.parametersAppliedCallback;
    widget.parameterController.writeParameters(parameters);
    widget.parameterController.parametersAppliedCallback = parameterCallback;
    var outputParameterCallback = widget.outputParameterController.parametersAppliedCallback;
    widget.outputParameterController.writeParameters(outputParameters);
    widget.outputParameterController.parametersAppliedCallback = outputParameterCallback;
  }-*/;

  /**
   * The returned callback is meant for PropertiesPanelController.addSaveListener.
   */
  public static PropertiesPanelCallback createSaver( JavaScriptObject widget ) {
    return new JsPropertiesSaver( widget );
  }

  private static native int getParameterCount( JavaScriptObject widget )
  /*-{
    return widget.parameterController.getParameterCount();
  }-*/;

  private static native String getParameterName( JavaScriptObject widget, int idx )
  /*-{
    return widget.parameterController.getParameterName(idx);
  }-*/;

  private static native String getParameterValue( JavaScriptObject widget, int idx )
  /*-{
    return widget.parameterController.getParameterValue(idx);
  }-*/;

  private static native String getParameterSource( JavaScriptObject widget, int idx )
  /*-{
    return widget.parameterController.getParameterSource(idx);
  }-*/;

  private static native boolean isDynamicParameter( JavaScriptObject widget, int idx )
  /*-{
    return widget.parameterController.isDynamicParameter(idx);
  }-*/;

  private static native String getContent( JavaScriptObject widget )
  /*-{
    return widget.properties.content
  }-*/;

  private static native String getType( JavaScriptObject widget )
  /*-{
    return widget.properties.type
  }-*/;

  private static native String getIconImgSrc( JavaScriptObject widget )
  /*-{
    return widget.properties.iconImgSrc
  }-*/;

  private static native String getEnabledFlag( JavaScriptObject widget )
  /*-{
    return widget.properties.enabled
  }-*/;

  private static native String removeParameterAt( JavaScriptObject widget, int idx )
  /*-{
    return widget.parameterController.removeAt(idx)
  }-*/;

  private static native String clearParameters( JavaScriptObject widget )
  /*-{
    return widget.parameterController.clear()
  }-*/;
}
