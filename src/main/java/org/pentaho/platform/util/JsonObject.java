/*
 * Builds indented JSON text: each object writes its name and type, then a properties block of
 * null, plain or nested values, then its closing brace. appendTo sets that order. Subclasses hook
 * in by overriding appendProperties, and toJson wraps the whole result in outer braces.
 */
package org.pentaho.platform.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonObject implements Serializable {
  private static final long serialVersionUID = -6795725297555724889L;
  private String type = null;
  private String name = null;
  /**
   * Keyed by name, so setting or adding a property under an existing name replaces the old value.
   * Output follows HashMap iteration order, not insertion order.
   */
  private Map<String, Object> properties = new HashMap<String, Object>();


  public JsonObject(String name){
    this("object", name);
  }

  public JsonObject(String type, String name){
    this.type = type;
    this.name = name;
  }

  public void setType(String type){
    this.type = type;
  }

  public String getType(){
    return this.type;
  }

  public void addProperty(JsonObject o){
    properties.put(o.getName(), o);
  }

  public void setProperty(String name, Object value){
    properties.put(name, value);
  }

  public Object getProperty(String name){
    return properties.get(name);
  }

  /**
   * Two spaces per level; for example, level 3 gives six spaces.
   */
  public String indent(int level){
    char[] c = new char[level*2];
    Arrays.fill(c, ' ');
    return new String(c);
  }
  protected void appendHeader(StringBuilder sb, int indentLevel){
    String indent = indent(indentLevel);
    String indent2 = indent(indentLevel+1);

    // The object's brace is left open here; appendTo closes it after appendProperties.
    sb.append(indent).append("\"").append(name).append("\" : { \n")
      .append(indent2).append("\"type\" : \"").append(type).append("\",\n");

  }

  public void appendProperties(StringBuilder sb, int indentLevel){
    String indent = indent(indentLevel+1);
    String indent2 = indent(indentLevel+2);


    sb.append(indent).append("\"properties\" : {\n");

    Iterator<String> iterator = properties.keySet().iterator();
    int count = properties.keySet().size();
    int i = 0;
    while(iterator.hasNext()){
      String name = iterator.next();
      Object value = properties.get(name);

      // Names pass through toPropertyName, so "font-size" is written as fontSize. A nested object
      // writes its own name, not the map key, and its output ends with a newline, so the comma
      // after it lands on the next line.
      if(value == null){
        sb.append(indent2);
        sb.append("\"").append(JsonUtils.toPropertyName(name)).append("\"").append(" : ");
        sb.append("null");
      } else if(value instanceof JsonObject){
        ((JsonObject)value).appendTo(sb, indentLevel+2);
      } else {
        
        // each item goes on it's own line.
        sb.append(indent2);
        sb.append("\"").append(JsonUtils.toPropertyName(name)).append("\"").append(" : ");
        String strValue = JsonUtils.escape(value.toString() );
        // Only Strings and Dates are quoted; numbers, booleans and other types are written as
        // their escaped toString.
        if(value instanceof String || value instanceof Date){
          sb.append("\"").append(strValue).append("\"");
        } else {
          sb.append(strValue);
        }
      }

      i++;

      // The comma is left off after the last entry; count is the key count taken before the loop.
      if(i < count){
        sb.append(",");
      }
      sb.append("\n");

    }
    sb.append(indent).append("}\n"); // close the object block


  }
  
  public String toJson(){
    StringBuilder sb = new StringBuilder();
    sb.append("{\n");
    this.appendTo(sb, 1);
    sb.append("}\n");
    return sb.toString();
  }

  public void appendTo(StringBuilder sb, int indentLevel){

    String indent = indent(indentLevel);

    appendHeader(sb, indentLevel);

    appendProperties(sb, indentLevel);

    sb.append(indent).append("}\n"); // close the object block
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
  
}
