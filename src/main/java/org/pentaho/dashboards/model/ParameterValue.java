/*
 * Serializable holder for one component parameter or broadcast: a name, a value of any type, and a
 * list of target names that AbstractComponent.appendContent writes as mapto entries.
 */
package org.pentaho.dashboards.model;

import java.io.Serializable;
import java.util.List;

public class ParameterValue implements Serializable {
	private static final long serialVersionUID = 170474043798158106L;
	/**
	 * appendContent calls toString on this, so it must be non-null there; an Integer 42, for
	 * example, is written as the text 42.
	 */
	private Object value;
	private String name;
	private List<String> mappings;
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<String> getMappings() {
		return mappings;
	}
	public void setMappings(List<String> mappings) {
		this.mappings = mappings;
	}
}
