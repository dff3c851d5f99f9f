package org.pentaho.dashboards.bridge;

import com.google.gwt.core.client.JavaScriptObject;

import java.io.Serializable;

public class NullGwtDataSource implements Serializable, JsBridge {

  private static final long serialVersionUID = -8058869839627429120L;

  @Override
  public boolean isAvailable() {
    return false;
  }

  @Override
  public String getVersion() {
    return null;
  }

  @Override
  public JavaScriptObject createObject(String path, boolean b) {
    return null;
  }

  @Override
  public int getLength(JavaScriptObject obj) {
    // -1 keeps an unavailable bridge distinct from a real empty array, whose length would be 0.
    return -1;
  }

  @Override
  public int getIntValue(JavaScriptObject obj, int i) {
    return -1;
  }

  @Override
  public String getStringValue(JavaScriptObject obj, int x, int y) {
    return null;
  }

  @Override
  public String lookup(String name) {
    return null;
  }

}
