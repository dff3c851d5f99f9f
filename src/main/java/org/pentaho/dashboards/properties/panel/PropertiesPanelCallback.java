/*
 * Receives the panel's edited title, refresh interval, input parameters and output assignments
 * when the user saves.
 */
package org.pentaho.dashboards.properties.panel;

import java.util.List;

import org.pentaho.dashboards.bridge.Parameter;

public interface PropertiesPanelCallback {
    void save(
        String title,
        String refreshInterval,
        List<Parameter> parameters,
        List<OutputParameterAssignment> outputParameters );
}
