/*
 * A themed window that stores its title, the method names of its load, unload and close handlers,
 * and the DOM container given at construction. Window actions such as open, close, copy, cut and
 * paste have no effect. isClosed reports false and getRootObject returns null.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.Serializable;

import org.pentaho.ui.xul.XulComponent;
import org.pentaho.ui.xul.XulDomContainer;
import org.pentaho.ui.xul.XulException;
import org.pentaho.ui.xul.containers.XulWindow;
import org.pentaho.ui.xul.dom.Element;

public class ThemeWindow extends ThemeContainer implements Serializable, XulWindow  {

  private static final long serialVersionUID = 1563889291630880712L;
  /**
   * Set by the constructor and replaceable through setXulDomContainer; getXulDomContainer returns
   * whichever was set last.
   */
  private XulDomContainer xulDomContainer;
  private String title;
  /**
   * The handler fields hold method names exactly as given; this class does not invoke them.
   */
  private String onload;
  private String onunload;
  private String onclose;

  public ThemeWindow(Element node, XulComponent parent, XulDomContainer  domContainer, String tagName){
    super(tagName);
    this.xulDomContainer = domContainer;
  }


  @Override
  public void addChild(Element e) {
    super.addChild(e);
  }

  public void close() {
    // NO OP
  }

  public void copy() throws XulException {
    // NO OP
  }

  public void copy(String text) throws XulException {
    // NO OP
  }

  public void cut() throws XulException {
    // NO OP
  }

  public boolean isClosed() {
    // NO OP
    return false;
  }

  public void open() {
    // NO OP
  }

  public void paste() throws XulException {
    // NO OP
  }

  public void setAppicon(String iconUrl) {
    // N/A
  }

  public String getOnclose() {
    return this.onclose;
  }

  public String getOnload() {
    return this.onload;
  }

  public String getOnunload() {
    return this.onunload;
  }

  public Object getRootObject() {
    return null;
  }
  

  public String getTitle() {
    return this.title;
  }

  public XulDomContainer getXulDomContainer() {
    return this.xulDomContainer;
  }

  public void setOnclose(String method) {
    this.onclose = method;
  }

  public void setOnload(String method) {
    this.onload = method;
  }

  public void setOnunload(String method) {
    this.onunload = method;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setXulDomContainer(XulDomContainer container){
    this.xulDomContainer = container;
  }


  public void invokeLater(Runnable runnable) {
    
  }

}
