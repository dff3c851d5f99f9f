/*
 * Declares a single no-argument action to be run by whoever holds it.
 */
package org.pentaho.dashboards.bridge;

public abstract interface Callback
{
  public abstract void run();
}
