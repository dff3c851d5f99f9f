/*
 * Serializable reference to a theme by name and path; Dashboard.toNode writes only the path, as
 * themeRef, so the name plays no part in that output.
 */
package org.pentaho.dashboards.model;

import java.io.Serializable;

public class ThemeRef implements Serializable{
	private static final long serialVersionUID = 8587362712486305797L;
	private String name;
	private String path;
	
	public String getName() {
    	return name;
    }
	
	public void setName(String name) {
    	this.name = name;
    }
	
	public String getPath() {
    	return path;
    }
	
	public void setPath(String path) {
    	this.path = path;
    }
	
}
