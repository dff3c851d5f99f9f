/*
 * Serializable description of a template, with a name, path and thumbnail, that toNode turns into
 * a JsonObject. The constructor obtains dscContent from com.pentaho.commons.dsc.j.a, and toNode
 * uses only whether its getSubject() is null to choose the node name.
 */
package org.pentaho.dashboards.model;

import com.pentaho.commons.dsc.PentahoDscContent;
import com.pentaho.commons.dsc.params.DParam;

import java.io.Serializable;

import org.pentaho.platform.util.JsonObject;

public class Template implements Serializable {
	private static final long serialVersionUID = 1644168378373527946L;
	
	private String name;
	private String path;
	private String thumbnail;
	private PentahoDscContent dscContent;
	
	/**
	 * The dscContent lookup is declared to throw com.pentaho.commons.dsc.f, so creating a Template
	 * can fail before any field is set.
	 */
	public Template() throws com.pentaho.commons.dsc.f {
		dscContent = com.pentaho.commons.dsc.j.a( new DParam(Template.class) );
	}
	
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
	
	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public JsonObject toNode(){
		JsonObject templateNode = null;
		// A non-null subject gives a Template node and null gives TemplateDefinition; the three
		// properties written below are the same in both cases.
		if(dscContent.getSubject() != null){
			templateNode = new JsonObject("Template");
		}else{
			templateNode = new JsonObject("TemplateDefinition");
		}
		templateNode.setProperty("name", getName());
		templateNode.setProperty("path", getPath());
		templateNode.setProperty("thumbnail", getThumbnail());
		return templateNode;
	}
}
