/*
 * Serializable pair of a name and a default value; Dashboard.toNode writes one DashboardParameter
 * node per instance with these two properties.
 */
package org.pentaho.dashboards.model;

import java.io.Serializable;

public class DashboardParameter implements Serializable {
	private static final long serialVersionUID = 8974043273946967365L;
	
	private String name;
	private String defaultValue;
	
	/**
	 * Both values are taken as given, with no checks; null is accepted and reaches toNode
	 * unchanged.
	 */
	public DashboardParameter(String name, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
