// Stand-in for the metadata model's localized text: one text per locale.
package org.pentaho.metadata.model.concept.types;

import java.util.Map;

public class LocalizedString {

  private final Map<String, String> texts;

  /** Texts by locale ("en_US", "en", ...); the key "" holds the text for any locale. */
  public LocalizedString(Map<String, String> texts) {
    this.texts = texts;
  }

  /** The text for the locale, else for its language, else the text for any locale (null if none). */
  public String getLocalizedString(String locale) {
    String text = texts.get(locale);
    if (text == null && locale.indexOf('_') > 0) {
      text = texts.get(locale.substring(0, locale.indexOf('_')));
    }
    return text != null ? text : texts.get("");
  }
}
