// Stand-in for the XUL toolkit's XulUtil: helpers for dom4j attributes.
package org.pentaho.ui.xul.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;

public class XulUtil {

  /** Local attribute name to value, for each dom4j Attribute in the list. */
  public static Map<String, String> AttributesToMap(final List<?> attributes) {
    Map<String, String> map = new HashMap<String, String>();
    for (Object o : attributes) {
      Attribute attribute = (Attribute) o;
      map.put(attribute.getName(), attribute.getValue());
    }
    return map;
  }
}
