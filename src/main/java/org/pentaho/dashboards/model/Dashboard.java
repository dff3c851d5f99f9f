/*
 * Holds a dashboard's info, theme and template references, heading and list of DashboardParameter,
 * and turns them into a JsonObject tree through toNode. toNode consults dscContent twice: once to
 * decide whether the Documentation node is attached under the Dashboard node, and once to decide
 * whether the author is written. info, theme and template must be set before toNode runs, because
 * it reads from each of them without a null check.
 */
package org.pentaho.dashboards.model;

import com.pentaho.commons.dsc.PentahoDscContent;
import com.pentaho.commons.dsc.params.DParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.pentaho.platform.util.JsonArray;
import org.pentaho.platform.util.JsonObject;
import org.pentaho.ui.xul.XulOverlay;

/**
 * Dashboard model written out by toNode. The constructor fills dscContent, which toNode reads.
 * Onload, onunload, extras, widgets and overlay are held here but not written by toNode.
 */
public class Dashboard implements Serializable{
	private static final long serialVersionUID = -3190144743139423765L;
	private DashboardInfo info;
	private ThemeRef theme;
	private String heading;
	private String onload;
	private String onunload;
	private List<JSONObject> extras = new ArrayList<JSONObject>();
	private XulOverlay overlay;
	private PentahoDscContent dscContent;
	private List<DashboardParameter> parameters = new ArrayList<DashboardParameter>();
	private TemplateRef template;
	private String widgets;
	
	public Dashboard() throws com.pentaho.commons.dsc.f {
		dscContent = com.pentaho.commons.dsc.j.a( new DParam(Dashboard.class) );
	}
	
	public TemplateRef getTemplate() {
		return template;
	}
	public void setTemplate(TemplateRef template) {
		this.template = template;
	}
	
	public String getWidgets() {
		return widgets;
	}
	public void setWidgets(String widgets) {
		this.widgets = widgets;
	}
	public void addExtra(JSONObject extra){
		this.extras.add(extra);
	}
	public List<JSONObject> getExtras(){
		return this.extras;
	}
	
	public DashboardInfo getInfo() {
		return info;
	}
	public void setInfo(DashboardInfo info) {
		this.info = info;
	}
	
	public ThemeRef getTheme() {
		return theme;
	}
	public void setTheme(ThemeRef theme) {
		this.theme = theme;
	}
	
	/**
	 * Builds a fresh tree on each call, copying values from info, theme and template at that
	 * moment, so a later setter call only changes the next result.
	 */
	public JsonObject toNode(){
		JsonObject node = new JsonObject("Dashboard");
		JsonObject docNode = new JsonObject("Documentation");
		
		// The Documentation node is attached under the Dashboard node only when
		// getConsumerAmount() is above zero; at zero or below it is never placed under node, so
		// icon, description and author do not reach the returned tree.
		if(dscContent.getConsumerAmount() > 0){
			
			node.addProperty(docNode);
		} else{
			docNode.addProperty(docNode);
		}
		
		
		// getInfo(), getTheme() and getTemplate() are dereferenced here, so toNode throws
		// NullPointerException if any of them was never set.
		node.setProperty("title", getInfo().getTitle());
		node.setProperty("heading", getHeading());
		node.setProperty("globalRefresh", getInfo().getGlobalRefresh());
		node.setProperty("enableWidgetPrinting", getInfo().getEnableWidgetPrinting());
		node.setProperty("themeRef", getTheme().getPath());
		node.setProperty("templateRef", getTemplate().getName());
		
		
		docNode.setProperty("icon", getInfo().getIcon());
		docNode.setProperty("description", getInfo().getDescription());
		// author is written only when getIssuer() returns non-null; otherwise the key is left out
		// entirely.
		if(dscContent.getIssuer() != null){
			docNode.setProperty("author", getInfo().getAuthor());			
		}
		// One DashboardParameter node per list entry, in list order; an empty list still sets an
		// empty parameters array, and duplicate names stay as separate entries.
		JsonArray parmArray = new JsonArray("dashboardParameters");
		for( DashboardParameter parameter : parameters ){
			JsonObject parmNode = new JsonObject( "DashboardParameter" );
			parmNode.setProperty("name", parameter.getName());
			parmNode.setProperty("defaultValue", parameter.getDefaultValue());
			parmArray.addItem(parmNode);
		}
		node.setProperty("parameters", parmArray);
		return node;
	}

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public String getOnload() {
		return onload;
	}

	public void setOnload(String onload) {
		this.onload = onload;
	}

	public String getOnunload() {
		return onunload;
	}

	public void setOnunload(String onunload) {
		this.onunload = onunload;
	}

	public XulOverlay getOverlay() {
		return overlay;
	}

	public void setOverlay(XulOverlay overlay) {
		this.overlay = overlay;
	}

	public List<DashboardParameter> getParameters() {
		return parameters;
	}

	/**
	 * Stores the list by reference, so additions made to it later are included by toNode.
	 */
	public void setParameters(List<DashboardParameter> parameters) {
		this.parameters = parameters;
	}

}
