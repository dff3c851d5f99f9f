// Stand-in for the metadata model's value formatter: formats a value by its data type and mask.
package org.pentaho.metadata.model.concept.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataFormatter {

  /** Numbers take a DecimalFormat mask, dates a SimpleDateFormat mask; without a mask the plain text. */
  public static String getFormatedString(String dataType, String mask, Object value) {
    if (value == null) {
      return "";
    }
    if (mask != null && mask.length() > 0) {
      if (value instanceof Number && ("Numeric".equals(dataType) || "Integer".equals(dataType))) {
        return new DecimalFormat(mask).format(value);
      }
      if (value instanceof Date && "Date".equals(dataType)) {
        return new SimpleDateFormat(mask).format((Date) value);
      }
    }
    return String.valueOf(value);
  }
}
