// Stand-in for the widget library's Messages: the client's messages, from one ResourceBundle.
package org.pentaho.gwt.widgets.client.messages;

import org.pentaho.gwt.widgets.client.utils.i18n.ResourceBundle;

public class Messages {

  private static ResourceBundle resourceBundle;

  public static void setResourceBundle(ResourceBundle bundle) {
    resourceBundle = bundle;
  }

  public static String getString(String key) {
    return resourceBundle.getString(key);
  }
}
