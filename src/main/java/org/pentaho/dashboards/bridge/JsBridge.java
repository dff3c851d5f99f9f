/*
 * Interface to a script-side object store: check it is available and its version, create or look
 * up objects by oid, and read each object's length and its int or string values by column.
 */
package org.pentaho.dashboards.bridge;

import com.google.gwt.core.client.JavaScriptObject;

public abstract interface JsBridge
{
    public abstract boolean isAvailable();

    public abstract String getVersion();

    public abstract JavaScriptObject createObject(String oid, boolean copyPeers);

    public abstract int getLength(JavaScriptObject jsObject);

    public abstract int getIntValue(JavaScriptObject jsObject, int column);

    public abstract String getStringValue(JavaScriptObject jsObject, int column, int maxLength);

    public abstract String lookup(String oid);
}
