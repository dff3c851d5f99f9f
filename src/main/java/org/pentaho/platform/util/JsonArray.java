/*
 * Serializes a named array object: its type and properties as in JsonObject, then an "items" list
 * holding each added item in insertion order.
 */
package org.pentaho.platform.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JsonArray extends JsonObject implements Serializable {

  private static final long serialVersionUID = 3907085862791217992L;
  private List<JsonObject> items = new ArrayList<JsonObject>();
  
  public JsonArray(String name){
    super("array", name);
  }
  
  public void addItem(JsonObject item){
    items.add(item);
  }

  @Override
  public void appendProperties(StringBuilder sb, int indentLevel) {

    // Item braces sit one level in from the array, and each item's own appendTo is two levels in,
    // so every item appears as { "name" : {...} }. With three items, commas follow only the first
    // two.
    String indent = indent(indentLevel+1);
    super.appendProperties(sb, indentLevel);
    sb.append(indent).append(",\n");
    sb.append(indent).append("\"items\" : [\n");
    int i = 0;
    for(JsonObject o : items){

      sb.append(indent).append("{\n");
      o.appendTo(sb, indentLevel+2);
      sb.append(indent).append("}\n");
      i++;
      if(i < items.size())sb.append(indent).append(",\n");
    }
    sb.append(indent).append("] \n");
  }
}
