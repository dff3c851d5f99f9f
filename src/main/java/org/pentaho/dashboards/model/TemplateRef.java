/*
 * Serializable reference to a template by name; Dashboard.toNode writes that name as templateRef.
 */
package org.pentaho.dashboards.model;

import java.io.Serializable;

public class TemplateRef implements Serializable {
	private static final long serialVersionUID = 3260158109447211579L;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
