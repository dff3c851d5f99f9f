// Stand-in for the widget library's StringUtils.
package org.pentaho.gwt.widgets.client.utils.string;

public class StringUtils {

  /** True for null and for text of blanks only. */
  public static boolean isEmpty(String text) {
    return text == null || text.trim().length() == 0;
  }
}
