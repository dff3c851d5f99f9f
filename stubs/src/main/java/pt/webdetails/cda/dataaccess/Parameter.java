// Stand-in for the data-access engine's parameter: a name, a typed default value and its type.
package pt.webdetails.cda.dataaccess;

public class Parameter {

  public enum Type {
    STRING(null), INTEGER(null), NUMERIC(null), STRING_ARRAY(STRING), INTEGER_ARRAY(INTEGER), NUMERIC_ARRAY(NUMERIC);

    private final Type element;

    Type(Type element) {
      this.element = element;
    }

    /** Long and Integer values are INTEGER, other numbers NUMERIC, the rest STRING; arrays by their first value. */
    public static Type inferTypeFromObject(Object value) {
      if (value instanceof Object[]) {
        Object[] values = (Object[]) value;
        Type element = values.length > 0 ? inferTypeFromObject(values[0]) : STRING;
        return element == INTEGER ? INTEGER_ARRAY : element == NUMERIC ? NUMERIC_ARRAY : STRING_ARRAY;
      }
      if (value instanceof Long || value instanceof Integer) {
        return INTEGER;
      }
      return value instanceof Number ? NUMERIC : STRING;
    }

    /** The value a text stands for: a Long, a Double or the text; for arrays, values separated by ';'. */
    public Object parse(String text) {
      if (element != null) {
        String[] parts = text.split(";");
        Object[] values = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
          values[i] = element.parse(parts[i]);
        }
        return values;
      }
      if (this == INTEGER) {
        return Long.valueOf(text.trim());
      }
      if (this == NUMERIC) {
        return Double.valueOf(text.trim());
      }
      return text;
    }
  }

  private final String name;
  private final Object value;
  private Type type;

  public Parameter(String name, Object value) {
    this.name = name;
    this.value = value;
    this.type = Type.inferTypeFromObject(value);
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }

  /** The value as text; array values separated by ';'. */
  public String getStringValue() {
    if (value instanceof Object[]) {
      StringBuilder text = new StringBuilder();
      for (Object item : (Object[]) value) {
        text.append(text.length() > 0 ? ";" : "").append(item);
      }
      return text.toString();
    }
    return value == null ? null : String.valueOf(value);
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }
}
