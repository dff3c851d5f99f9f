/*
 * Serializable bean of descriptive values that Dashboard.toNode reads; some go onto the Dashboard
 * node itself and the rest onto its Documentation node.
 */
package org.pentaho.dashboards.model;

import java.io.Serializable;

public class DashboardInfo implements Serializable{
	
	private static final long serialVersionUID = 5869460450829391025L;
	private String title;
	private String description;
	private String author;
	private String icon;
	/**
	 * Wrapper types rather than int and boolean, so an unset refresh or printing flag stays null
	 * instead of becoming 0 or false.
	 */
	private Integer globalRefresh;
	private Boolean enableWidgetPrinting;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public Integer getGlobalRefresh() {
		return globalRefresh;
	}
	public void setGlobalRefresh(Integer globalRefresh) {
		this.globalRefresh = globalRefresh;
	}
	public Boolean getEnableWidgetPrinting() {
		return enableWidgetPrinting;
	}
	public void setEnableWidgetPrinting(Boolean enableWidgetPrinting) {
		this.enableWidgetPrinting = enableWidgetPrinting;
	}
}
