package org.pentaho.dashboards.template;

/*
 * Marker for something that holds content, like a template or a theme container.
 */
public interface ContentHolder {
}
