package org.pentaho.dashboards.model;

import java.util.Map;

/**
 * Contract for dashboard components. appendContent writes into the caller's builder rather than
 * returning text.
 */
public interface Component {
	
	public void addParameter(String key, ParameterValue value);
	public Map<String, ParameterValue> getParameters();
	public void setParameters(Map<String, ParameterValue> parameters);
	
	public void addBroadcast(String key, ParameterValue value);
	public Map<String, ParameterValue> getBroadcasts();
	public void setBroadcasts(Map<String, ParameterValue> broadcasts);
	
	public String getSummary();
	public void setSummary(String summary);
	
	public void setCaption(String caption);
	
	public String getType();
	public void setType(String type);
	
	public String getRenderer();
	public void setRenderer(String renderer);
	
	public String getCaption();
	
	public void setDataSource(String dataSource);
	public String getDataSource();
	
	public void setFormat(String format);
	public String getFormat();
	
	public void setCacheKey(String cacheKey);
	public String getCacheKey();
	
	public void setStyle(String style);
	public String getStyle();
	
	public void setListener(String listener);
	public String getListener();	
	
	public void setActive(boolean active);
	public boolean isActive();
	
	public String getDocumentPath();
	public void setDocumentPath(String documentPath);
	
	
	public boolean isVisible();
	public void setVisible(boolean visible);
	
	/**
	 * Appends to sb without clearing it. XactionComponent calls the AbstractComponent version
	 * first and then adds its own fields after it.
	 */
	public void appendContent(StringBuilder sb);
	
}
