/*
 * Looks up the plugin's messages in the bundle resources.messages.messages, and each lookup asks
 * the platform's plugin resource loader for that bundle afresh. Plain lookups mark a missing key
 * instead of failing, the escaped variant turns the result into ASCII-only text, and the formatted
 * and raw variants hand the bundle, key and one to four parameters to MessageUtil.
 */
package org.pentaho.dashboards.i18n;

import java.io.Serializable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.pentaho.common.util.i18n.messages.MessageUtil;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.engine.core.system.PentahoSystem;

public class Messages implements Serializable
{
  private static final long serialVersionUID = -5629340951517078398L;

  private static ResourceBundle getMessageBundle()
  {
    // The loader is fetched with a null session each time, and nothing here keeps the loader or
    // the bundle between calls.
    IPluginResourceLoader resLoader = PentahoSystem.get(IPluginResourceLoader.class, null);
    return resLoader.getResourceBundle(Messages.class, "resources.messages.messages");
  }

  // Replaces every non-ASCII character with a hexadecimal character reference
  public static String escapeNonAscii(String message)
  {
    if (message == null)
    {
      return "";
    }
    StringBuffer result = new StringBuffer();

    for (int i = 0; i < message.length(); i++)
    {
      char aCharacter = message.charAt(i);
      // Each char from 128 up becomes its own lowercase hex reference with no leading zeros, so
      // 'é' (0xE9) gives "&#xe9;". Each half of a surrogate pair is written separately.
      if (aCharacter >= 128)
      {
        result.append("&#x");
        result.append(Integer.toString(aCharacter, 16));
        result.append(";");
      }
      else
      {
        result.append(aCharacter);
      }
    }
    return result.toString();
  }

  public static String getEscapedMessage(String key)
  {
    // The lookup runs first, so a missing key's "!key!" marker is escaped too, and plain ASCII
    // text comes back unchanged.
    return escapeNonAscii(getMessage(key));
  }

  public static String getMessage(String key)
  {
    try
    {
      return getMessageBundle().getString(key);
    }
    catch (MissingResourceException e)
    {
      // Only a missing key is caught, so key TITLE gives "!TITLE!" while other lookup failures
      // still reach the caller.
      return '!' + key + '!';
    }
  }

  public static String getFormattedMessage(String key, String param)
  {
    return MessageUtil.getFormattedMessage(getMessageBundle(), key, param);
  }

  public static String getFormattedMessage(String key, String param1, String param2)
  {
    return MessageUtil.getFormattedMessage(getMessageBundle(), key, param1, param2);
  }

  public static String getFormattedMessage(String key, String param1, String param2, String param3)
  {
    return MessageUtil.getFormattedMessage(getMessageBundle(), key, param1, param2, param3);
  }

  public static String getFormattedMessage(String key, String param1, String param2, String param3, String param4)
  {
    return MessageUtil.getFormattedMessage(getMessageBundle(), key, param1, param2, param3, param4);
  }

  public static String getRawMessage(String key)
  {
    // The raw variants go through MessageUtil.getRawMessage, including the parameterized ones,
    // rather than through MessageUtil.getFormattedMessage.
    return MessageUtil.getRawMessage(getMessageBundle(), key);
  }

  public static String getRawFormattedMessage(String key, String param)
  {
    return MessageUtil.getRawMessage(getMessageBundle(), key, param);
  }

  public static String getRawFormattedMessage(String key, String param1, String param2)
  {
    return MessageUtil.getRawMessage(getMessageBundle(), key, param1, param2);
  }

  public static String getRawFormattedMessage(String key, String param1, String param2, String param3)
  {
    return MessageUtil.getRawMessage(getMessageBundle(), key, param1, param2, param3);
  }
}
