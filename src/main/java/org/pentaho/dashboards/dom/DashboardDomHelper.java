/*
 * Turns dashboard widget XML into two forms: a JSON array string of widget objects, and Component
 * model objects. widgetsToJson runs widgetToJson over each widget child. widgetToJson converts the
 * element with org.json's XML class, then turns the values, parameters, listeners and output
 * parameters into arrays and "true"/"false" strings into booleans. parseWidget instead picks a
 * parser by element name, hands off to XactionDomHelper or PovDomHelper, and then fills in the
 * shared parameters, broadcasts, ids, event handlers and flags. JSON failures end in a null result
 * rather than an exception.
 */
package org.pentaho.dashboards.dom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.dashboards.model.Component;
import org.pentaho.dashboards.model.ParameterValue;
import org.pentaho.platform.util.logging.Logger;

public class DashboardDomHelper implements Serializable {

  private static final long serialVersionUID = 3313990777402496179L;

  /**
   * Converts the widget elements below the given element to a JSON array string.
   * 
   * @param rootElement
   *          element holding the widget elements
   * @return the widgets as a JSON array string, or null on failure
   */
  public static String widgetsToJson(Element rootElement) {

    try {

      List<JSONObject> widgetsJsonArray = new ArrayList<JSONObject>();

      // get the root widgets
      List<Element> nodeList = (List<Element>) rootElement.selectNodes("widget"); // $NON-NLS-1$
      for (Element widgetNode : nodeList) {

        widgetsJsonArray.add(widgetToJson(widgetNode));

      }

      JSONArray rootJson = new JSONArray(widgetsJsonArray.toArray(new JSONObject[widgetsJsonArray.size()]));

      return rootJson.toString();

    } catch (JSONException e) {

      return null;

    }

  }

  /**
   * Converts a widget element to a JSON object. Each child node is translated to a value in the object.
   * 
   * @param widgetElement
   * @return JSONObject widget, or null on failure
   */
  @SuppressWarnings("unchecked")
  public static JSONObject widgetToJson(Element widgetElement) {

    JSONObject widgetObject = null;

    try {

      // Build the base json object
      JSONObject rootJson = XML.toJSONObject(widgetElement.asXML(), true, true);

      // re-bias to remove the root xml node
      widgetObject = rootJson.getJSONObject("widget"); // $NON-NLS-1$

      // group the flat values array into pairs
      if (widgetObject.has("valuesArray")) { // $NON-NLS-1$

        // valuesArray arrives as one flat list that is read two entries at a time. For example,
        // ["a","A","b","B"] becomes [["a","A"],["b","B"]]. A JSON null or the literal text "null"
        // is stored as null. An odd count makes get(i + 1) throw, so the whole widget converts to
        // null.
        Object values = widgetObject.getJSONArray("valuesArray"); // $NON-NLS-1$

        widgetObject.remove("valuesArray"); // $NON-NLS-1$

        JSONArray[] valuesArray = new JSONArray[((JSONArray) values).length() / 2];

        // group into pairs
        for (int i = 0; i < ((JSONArray) values).length(); i += 2) {

          // check for bad null values
          String first = String.valueOf(((JSONArray) values).get(i));
          if ("null".equals(first)) { //$NON-NLS-1$
            first = null;
          }

          // check for bad null values
          String second = String.valueOf(((JSONArray) values).get(i + 1));
          if ("null".equals(second)) { //$NON-NLS-1$
            second = null;
          }

          valuesArray[i / 2] = new JSONArray(new Object[] { first, second });

        }

        widgetObject.put("valuesArray", new JSONArray(valuesArray)); // $NON-NLS-1$

      }

      // handle the list case where there is no values
      if ("select".equals(widgetObject.get("type")) // $NON-NLS-1$ //$NON-NLS-2$
          && !widgetObject.has("valuesArray") // $NON-NLS-1$
          && !widgetObject.has("url")) { // $NON-NLS-1$

        widgetObject.put("valuesArray", new JSONArray()); // $NON-NLS-1$

      }

      // parameters is read as an object whose entries are keyed parameter0, parameter1 and so on,
      // one key for each count of length(). Each entry becomes a [name, var, const] triple, with
      // "null" turned into "". For example, {parameter0:{name:"region",var:"r",const:""}} becomes
      // [["region","r",""]]. A gap in the numbering, or a missing name, var or const field, throws
      // and gives null.
      if (widgetObject.has("parameters")) { // $NON-NLS-1$

        Object parameters = widgetObject.getJSONObject("parameters"); // $NON-NLS-1$

        widgetObject.remove("parameters"); // $NON-NLS-1$

        JSONArray[] parameterArray = new JSONArray[((JSONObject) parameters).length()];

        for (int i = 0; i < ((JSONObject) parameters).length(); i++) {

          JSONObject obj = ((JSONObject) parameters).getJSONObject("parameter" + i); // $NON-NLS-1$
          String first = String.valueOf(obj.get("name")); // $NON-NLS-1$
          // check for bad null values
          if ("null".equals(first)) { //$NON-NLS-1$
            first = ""; //$NON-NLS-1$
          }
          String second = String.valueOf(obj.get("var")); // $NON-NLS-1$
          String third = String.valueOf(obj.get("const")); // $NON-NLS-1$
          // check for bad null values
          if ("null".equals(second)) { //$NON-NLS-1$
            second = ""; //$NON-NLS-1$
          }
          if ("null".equals(third)) { //$NON-NLS-1$
            third = ""; //$NON-NLS-1$
          }
          parameterArray[i] = new JSONArray(new Object[] { first, second, third });

        }

        widgetObject.put("parameters", new JSONArray(parameterArray)); // $NON-NLS-1$

      }

      // A listeners value that is a single string becomes a one-element array. Values already in
      // another form are left as they are.
      if (widgetObject.has("listeners") && widgetObject.get("listeners") instanceof String) { // $NON-NLS-1$ //$NON-NLS-2$
        JSONArray listenersArray = new JSONArray(new Object[] { widgetObject.getString("listeners") }); //$NON-NLS-1$
        widgetObject.remove("listeners");
        widgetObject.put("listeners", listenersArray);
      }

      // Reshaped like parameters, but into [name, enabled, id] triples, where enabled is a boolean
      // that is true only for "true" in any case. getString throws when name, enabled or id is
      // missing, which gives null.
      if (widgetObject.has("outputParameters")) {
        Object outputParameters = widgetObject.getJSONObject("outputParameters"); //$NON-NLS-1$
        widgetObject.remove("outputParameters"); // $NON-NLS-1$

        JSONArray[] outputParameterArray = new JSONArray[((JSONObject) outputParameters).length()];

        for (int i = 0; i < ((JSONObject) outputParameters).length(); i++) {

          JSONObject obj = ((JSONObject) outputParameters).getJSONObject("parameter" + i); // $NON-NLS-1$
          String first = obj.getString("name"); // $NON-NLS-1$
          // check for bad null values
          if ("null".equals(first)) { //$NON-NLS-1$
            first = ""; //$NON-NLS-1$
          }
          boolean second = Boolean.parseBoolean(obj.getString("enabled")); // $NON-NLS-1$
          if ("null".equals(second)) { //$NON-NLS-1$
            second = false;
          }
          String third = obj.getString("id"); // $NON-NLS-1$
          if ("null".equals(third)) { //$NON-NLS-1$
            third = ""; //$NON-NLS-1$
          }
          outputParameterArray[i] = new JSONArray(new Object[] { first, second, third });
        }
        widgetObject.put("outputParameters", new JSONArray(outputParameterArray)); // $NON-NLS-1$
      }

      // convert any true/false values
      String[] keys = JSONObject.getNames(widgetObject);

      for (int i = 0; i < keys.length; i++) {
        String key = keys[i];
        String value = widgetObject.optString(key);
        if (value != null) {
          if ("true".equalsIgnoreCase(value)) {
            widgetObject.remove(key);
            widgetObject.put(key, true);            
          } else if ("false".equalsIgnoreCase(value)) {
            widgetObject.remove(key);
            widgetObject.put(key, false);            
          }
        }
      }

    } catch (JSONException je) {

      // Conversion problems are logged at debug level only, and the caller sees just the null
      // result.
      Logger.debug(DashboardDomHelper.class.toString(), "Encountered an issue converting XML to JSON", je); //$NON-NLS-1$
      return null;

    }

    return widgetObject;
  }

  /**
   * Parse a widget element into a Component object.
   * 
   * @param componentElement
   */
  @SuppressWarnings("unchecked")
  public static Component parseWidget(Element componentElement) {
    Component widget = null;
    String widgetType = componentElement.getName();
    String id = XmlDocumentParser.getNodeText("id", componentElement, null);//$NON-NLS-1$
    String placementId = XmlDocumentParser.getNodeText("placementid", componentElement, null); //$NON-NLS-1$
    // Without a placementid, the widget id doubles as the placement id.
    if (placementId == null) {
      placementId = id;
    }
    String controller = XmlDocumentParser.getNodeText("controller", componentElement, null);//$NON-NLS-1$
    String title = XmlDocumentParser.getNodeText("title", componentElement, "");//$NON-NLS-1$//$NON-NLS-2$

    // A missing or empty controller element selects the controller named default.
    if (StringUtils.isEmpty(controller)) {
      controller = "default"; //$NON-NLS-1$
    }
    if ("xaction-widget".equals(widgetType)) { //$NON-NLS-1$
      widget = XactionDomHelper.parseXactionWidget(componentElement);
      if (widget == null) {
        Logger.error(DashboardDomHelper.class.toString(), Messages.getMessage("DashboardDomHelper.ERROR_0001_NO_XACTION")); //$NON-NLS-1$
      }
    }
    else if ("pov-widget".equals(widgetType)) { //$NON-NLS-1$
      widget = PovDomHelper.parsePov(componentElement);
      if (widget == null) {
        Logger.error(DashboardDomHelper.class.toString(), Messages.getMessage("DashboardDomHelper.ERROR_0001_NO_XACTION")); //$NON-NLS-1$
      }
    }
    else {
      Logger.error(DashboardDomHelper.class.toString(), Messages.getMessage("DashboardDomHelper.ERROR_0002_INVALID_WIDGET_TYPE") + widgetType); //$NON-NLS-1$
    }
    if (widget != null) {

      // A parameter child is kept only if it has both name and value children. The text of each of
      // its mapping children is added to the mapping list, in order.
      List<Element> parameterNodes = (List<Element>) componentElement.selectNodes("parameters/*"); //$NON-NLS-1$
      for (Element parameterElement : parameterNodes) {
        Element childElement = (Element) parameterElement.selectSingleNode("name"); //$NON-NLS-1$
        Element childValueElement = (Element) parameterElement.selectSingleNode("value"); //$NON-NLS-1$

        if (childElement != null && childValueElement != null) {

          Iterator i = parameterElement.selectNodes("mapping").iterator(); //$NON-NLS-1$
          List<String> mappings = new ArrayList<String>();
          while (i.hasNext()) {
            mappings.add(((Element) i.next()).getText());
          }

          ParameterValue parameter = new ParameterValue();
          String name = childElement.getText();
          String value = childValueElement.getText();
          parameter.setName(name);
          parameter.setValue(value);
          parameter.setMappings(mappings);
          widget.addParameter(name, parameter);
        }
      }

      // Broadcasts follow the same name and value rule as parameters but carry no mappings.
      List<Element> broadcastNodes = (List<Element>) componentElement.selectNodes("broadcasts/*"); //$NON-NLS-1$
      for (Element broadcastElement : broadcastNodes) {
        Element childElement = (Element) broadcastElement.selectSingleNode("name"); //$NON-NLS-1$
        Element childValueElement = (Element) broadcastElement.selectSingleNode("value"); //$NON-NLS-1$

        if (childElement != null && childValueElement != null) {

          ParameterValue parameter = new ParameterValue();
          String name = childElement.getText();
          String value = childValueElement.getText();
          parameter.setName(name);
          parameter.setValue(value);

          widget.addBroadcast(name, parameter);
        }
      }

      // help defaults to empty text, while id and placementId can still be null here when the
      // element has no id.
      widget.setHelp(XmlDocumentParser.getNodeText("help", componentElement, ""));//$NON-NLS-1$ //$NON-NLS-2$
      widget.setId(id);
      widget.setPlacementId(placementId);
      widget.setController(controller);
      widget.setTitle(title);

      // Each event handler is set only when its element is present, so an absent one keeps
      // whatever value the component already holds.
      String onBeforeParameterSet = XmlDocumentParser.getNodeText("onBeforeParameterSet", componentElement, null);
      if (onBeforeParameterSet != null) {
        widget.setOnBeforeParameterSet(onBeforeParameterSet);
      }

      String onAfterParameterSet = XmlDocumentParser.getNodeText("onAfterParameterSet", componentElement, null);
      if (onAfterParameterSet != null) {
        widget.setOnAfterParameterSet(onAfterParameterSet);
      }

      String onBeforeUpdate = XmlDocumentParser.getNodeText("onBeforeUpdate", componentElement, null);
      if (onBeforeUpdate != null) {
        widget.setOnBeforeUpdate(onBeforeUpdate);
      }

      String onBeforeSetContent = XmlDocumentParser.getNodeText("onBeforeSetContent", componentElement, null);
      if (onBeforeSetContent != null) {
        widget.setOnBeforeSetContent(onBeforeSetContent);
      }

      String onAfterSetContent = XmlDocumentParser.getNodeText("onAfterSetContent", componentElement, null);
      if (onAfterSetContent != null) {
        widget.setOnAfterSetContent(onAfterSetContent);
      }

      // Only the exact text true enables a flag. renderatcreate defaults to false and showtitle to
      // true, so a showtitle of "TRUE" or "yes" turns the title off.
      widget.setRenderAtCreate("true".equals(XmlDocumentParser.getNodeText("renderatcreate", componentElement, "false")));
      widget.setShowTitle("true".equals(XmlDocumentParser.getNodeText("showtitle", componentElement, "true")));
    }

    return widget;
  }

}
