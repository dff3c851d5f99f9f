// Stand-in for the platform's message helper: a bundle's message, formatted with MessageFormat.
package org.pentaho.common.util.i18n.messages;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class MessageUtil {

  public static String getFormattedMessage( ResourceBundle bundle, String key, Object... params ) {
    return MessageFormat.format( bundle.getString( key ), params );
  }

  /** The message as written in the bundle when no parameters are given, else formatted. */
  public static String getRawMessage( ResourceBundle bundle, String key, Object... params ) {
    String message = bundle.getString( key );
    return params.length == 0 ? message : MessageFormat.format( message, params );
  }
}
