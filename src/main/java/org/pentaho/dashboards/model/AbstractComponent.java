/*
 * Holds the settings shared by dashboard components and two maps of ParameterValue entries,
 * parameters and broadcasts, and writes both maps as JSON arrays into a caller's StringBuilder.
 * Callers fill the maps with addParameter and addBroadcast, or replace them with the setters, and
 * then call appendContent. A subclass such as XactionComponent overrides appendContent, calls it
 * first and appends its own fields after it. The getters return the stored map objects themselves,
 * so changes made through a returned map appear in the next appendContent.
 */
package org.pentaho.dashboards.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.pentaho.platform.util.JsonArray;
import org.pentaho.platform.util.JsonObject;

/**
 * Base for components. It holds the shared fields and two HashMaps, parameters and broadcasts,
 * keyed by strings the caller chooses. renderAtCreate and showTitle start out false.
 */
public abstract class AbstractComponent implements Component {
	private String help;
	private String title;
	private String controller;
	private String onBeforeParameterSet;
	private String onBeforeUpdate;
	private String onAfterParameterSet;
	private String id;
	private String onAfterSetContent;
	private boolean renderAtCreate = false;
	private String placementId;
	private String onBeforeSetContent;
	private boolean showTitle = false;
	/**
	 * The key only selects the entry: appendContent never writes it, only the ParameterValue's own
	 * name, value and mappings.
	 */
	private Map<String, ParameterValue> parameters = new HashMap<String, ParameterValue>();
	private Map<String, ParameterValue> broadcasts = new HashMap<String, ParameterValue>();
	
	/**
	 * A key that is already present is replaced, so two parameters added under one key leave only
	 * the later one.
	 */
	public void addParameter(String key, ParameterValue value){
		this.parameters.put(key, value);
	}
	public Map<String, ParameterValue> getParameters(){
		return this.parameters;
	}
	
	/**
	 * Keeps the given map itself rather than a copy; a null map makes the next addBroadcast or
	 * appendContent throw NullPointerException.
	 */
	public void setBroadcasts(Map<String, ParameterValue> broadcasts){
		this.broadcasts = broadcasts;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getController() {
		return controller;
	}
	
	public void setController(String controller) {
		this.controller = controller;
	}
	
	/**
	 * Writes the parameters array, a comma and newline, then the broadcasts array and another
	 * comma and newline, so the output always ends with a trailing comma for more fields to
	 * follow. Entries come out in HashMap iteration order, not insertion order. Empty maps still
	 * produce empty arrays. Every value must be non-null because toString is called on it, and
	 * parameter entries also need non-null mappings.
	 */
	public void appendContent(StringBuilder sb){
		
		JsonArray parametersArray = new JsonArray( "parameters" );
		String key;
		for(Iterator<String> iter = parameters.keySet().iterator();iter.hasNext();){
			key = iter.next();
			ParameterValue parameter = parameters.get(key);
			JsonObject parametersProp = new JsonObject( "parameter" );
			parametersProp.setProperty( "name", parameter.getName() );
			parametersProp.setProperty( "value", parameter.getValue().toString() );
			// For a parameter named region with value East and mappings [a, b], the object gets
			// name region, value East and a mappings array holding two mapping objects whose mapto
			// are a and b.
			JsonArray mapArray = new JsonArray("mappings");
			for(String mapTo : parameter.getMappings()){
				JsonObject map = new JsonObject("mapping");
				map.setProperty("mapto", mapTo);
				mapArray.addItem(map);
			}
			
			parametersProp.addProperty(mapArray);
			parametersArray.addItem( parametersProp );
		}
		parametersArray.appendTo(sb, 4);
		sb.append(",\n");
		 
		
		
		JsonArray broadcastsArray = new JsonArray( "broadcasts" );
		for(Iterator<String> iter = broadcasts.keySet().iterator();iter.hasNext();){
			key = iter.next();
			ParameterValue parameter = broadcasts.get(key);
			// Broadcast entries reuse the parameter object name but carry only name and value;
			// their mappings are never read, so they may be null here.
			JsonObject broadcastsProp = new JsonObject( "parameter" );
			broadcastsProp.setProperty( "name", parameter.getName() );
			broadcastsProp.setProperty( "value", parameter.getValue().toString() );
			broadcastsArray.addItem( broadcastsProp );
		}
		broadcastsArray.appendTo(sb, 4);
		sb.append(",\n");
		 
	}
	
	public void setOnBeforeParameterSet(String onBeforeParameterSet) {
		this.onBeforeParameterSet = onBeforeParameterSet;		
	}
	
	public String getOnBeforeParameterSet(){
		return this.onBeforeParameterSet;
	}
	public String getHelp() {
		return help;
	}
	public void setHelp(String help) {
		this.help = help;
	}
	public String getOnAfterParameterSet() {
		return onAfterParameterSet;
	}
	public void setOnAfterParameterSet(String onAfterParameterSet) {
		this.onAfterParameterSet = onAfterParameterSet;
	}
	public String getOnBeforeUpdate() {
		return onBeforeUpdate;
	}
	public void setOnBeforeUpdate(String onBeforeUpdate) {
		this.onBeforeUpdate = onBeforeUpdate;
	}
	public String getOnBeforeSetContent() {
		return onBeforeSetContent;
	}
	public void setOnBeforeSetContent(String onBeforeSetContent) {
		this.onBeforeSetContent = onBeforeSetContent;
	}
	public String getOnAfterSetContent() {
		return onAfterSetContent;
	}
	public void setOnAfterSetContent(String onAfterSetContent) {
		this.onAfterSetContent = onAfterSetContent;
	}
	
	public void setRenderAtCreate(boolean renderAtCreate){
		this.renderAtCreate = renderAtCreate;
	}
	
	public boolean isRenderAtCreate(){
		return this.renderAtCreate;
	}
	
	public String getPlacementId() {
		return placementId;
	}
	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}
	
	public boolean isShowTitle() {
		return showTitle;
	}
	
	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}
	public Map<String, ParameterValue> getBroadcasts() {
		return broadcasts;
	}
	/**
	 * As with setBroadcasts, the map is stored by reference, and later changes to it show up in
	 * appendContent.
	 */
	public void setParameters(Map<String, ParameterValue> parameters) {
		this.parameters = parameters;
	}
	public void addBroadcast(String key, ParameterValue value){
		this.broadcasts.put(key, value);
	}
	
}
