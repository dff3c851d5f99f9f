// Stand-in for the reporting base library's CSVTokenizer: splits a line on any of the separator's
// characters, but not inside quotes. With trimQuote, a token loses its surrounding quotes and a
// doubled quote inside becomes one. Plain Java, so GWT translates it.
package org.pentaho.reporting.libraries.base.util;

import java.util.ArrayList;
import java.util.List;

public class CSVTokenizer {

  private final List<String> tokens = new ArrayList<String>();

  private int next;

  public CSVTokenizer(String input, String separator, String quote, boolean trimQuote) {
    if (input == null || input.length() == 0) {
      return;
    }
    StringBuilder token = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < input.length(); i++) {
      String c = input.substring(i, i + 1);
      if (c.equals(quote)) {
        quoted = !quoted;
      } else if (!quoted && separator.contains(c)) {
        tokens.add(finish(token.toString(), quote, trimQuote));
        token.setLength(0);
        continue;
      }
      token.append(c);
    }
    tokens.add(finish(token.toString(), quote, trimQuote));
  }

  private static String finish(String token, String quote, boolean trimQuote) {
    if (trimQuote && token.length() >= 2 && token.startsWith(quote) && token.endsWith(quote)) {
      return token.substring(1, token.length() - 1).replace(quote + quote, quote);
    }
    return token;
  }

  /** The tokens not yet taken; taking none. */
  public int countTokens() {
    return tokens.size() - next;
  }

  public boolean hasMoreTokens() {
    return next < tokens.size();
  }

  public String nextToken() {
    return tokens.get(next++);
  }
}
