/*
 * Serializable description of a theme with a name, path, thumbnail and sortOrder, turned into a
 * JsonObject by toNode. The node name depends on whether dscContent.getExtra() is null. sortOrder
 * is kept on the object but toNode does not write it.
 */
package org.pentaho.dashboards.model;

import com.pentaho.commons.dsc.PentahoDscContent;
import com.pentaho.commons.dsc.params.DParam;

import java.io.Serializable;

import org.pentaho.platform.util.JsonObject;

public class Theme implements Serializable{
	private static final long serialVersionUID = 8465945102663437821L;
	
	private String name;
	private String path;
	private String thumbnail;

	/**
	 * Defaults to 0 when never set.
	 */
	private int sortOrder;
	private PentahoDscContent dscContent;
	
	public Theme() throws com.pentaho.commons.dsc.f {
		dscContent = com.pentaho.commons.dsc.j.a( new DParam(Theme.class) );
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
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
		JsonObject themeNode = null;
		// A non-null extra gives a Theme node and null gives ThemeDefinition; name, path and
		// thumbnail follow in either case.
		if(dscContent.getExtra() != null){
			themeNode = new JsonObject("Theme");
		}else{
			themeNode = new JsonObject("ThemeDefinition");
		}
		themeNode.setProperty("name", getName());
		themeNode.setProperty("path", getPath());
		themeNode.setProperty("thumbnail", getThumbnail());
		return themeNode;
	}
}
