/*
 * Contract for a dashboard component: two string-keyed maps of ParameterValue, parameters and
 * broadcasts, string settings such as title, id, placement and handler text, two flags, and
 * appendContent, which writes the component into a shared builder.
 */
package org.pentaho.dashboards.model;

import java.util.Map;

public interface Component {
	
	public void addParameter(String key, ParameterValue value);
	public Map<String, ParameterValue> getParameters();
	public void setParameters(Map<String, ParameterValue> parameters);
	
	public void addBroadcast(String key, ParameterValue value);
	public Map<String, ParameterValue> getBroadcasts();
	public void setBroadcasts(Map<String, ParameterValue> broadcasts);
	
	public String getTitle();
	public void setTitle(String title);
	
	public void setController(String controller);
	
	public String getId();
	public void setId(String id);
	
	public String getHelp();
	public void setHelp(String help);
	
	public String getController();
	
	public void setOnBeforeParameterSet(String onBeforeParameterSet);
	public String getOnBeforeParameterSet();
	
	public void setOnAfterParameterSet(String onAfterParameterSet);
	public String getOnAfterParameterSet();
	
	public void setOnBeforeUpdate(String onBeforeUpdate);
	public String getOnBeforeUpdate();
	
	public void setOnBeforeSetContent(String onBeforeSetContent);
	public String getOnBeforeSetContent();
	
	public void setOnAfterSetContent(String onAfterSetContent);
	public String getOnAfterSetContent();	
	
	public void setRenderAtCreate(boolean renderAtCreate);
	public boolean isRenderAtCreate();
	
	public String getPlacementId();
	public void setPlacementId(String placementId);
	
	
	public boolean isShowTitle();
	public void setShowTitle(boolean showTitle);
	
	/**
	 * Implementations add to the builder in place; in AbstractComponent the output ends with a
	 * comma and newline so further fields can follow.
	 */
	public void appendContent(StringBuilder sb);
	
}
