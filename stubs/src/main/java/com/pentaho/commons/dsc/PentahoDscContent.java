// Stand-in for the licence content: the content of no licence (no seats, no issuer, subject,
// extra or holder). Nothing can change it.
package com.pentaho.commons.dsc;

public class PentahoDscContent {

  public int getConsumerAmount() {
    return 0;
  }

  public Object getHolder() {
    return null;
  }

  public Object getSubject() {
    return null;
  }

  public Object getExtra() {
    return null;
  }

  public Object getIssuer() {
    return null;
  }
}
