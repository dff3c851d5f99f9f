/*
 * Keeps the page's filter panel as a JavaScript array of PanelItem entries on window, along with
 * an xml string holding a xul overlay that lays the filters out. The layout methods parse that
 * string with getDocument, change the tree and write it back with saveDocument, so each edit is a
 * full parse and serialize, and the xml must be set first. In the layout, a filter is a box whose
 * pho:type is pov, inside a vbox container named after the widget. As a ChangeHandler, revert
 * replays undone add and edit commands into both the array and the layout.
 */
package org.pentaho.dashboards.filter.model;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.dashboards.bridge.ChangeHandler;
import org.pentaho.dashboards.bridge.Command;
import org.pentaho.dashboards.bridge.JsBridge;
import org.pentaho.dashboards.bridge.model.ComponentIdentity;
import org.pentaho.gwt.widgets.client.messages.Messages;

public class FilterPanel extends JavaScriptObject implements ChangeHandler, JsBridge {
  
  private static final long serialVersionUID = -1622514818120136560L;
  
  /**
   * Value of the pho:type attribute that marks a filter's box; moveUp, moveDown and getWidgets
   * count only boxes that carry it.
   */
  public static final String POV_TYPE = "pov";
  
  /**
   * Id of the hbox inside the panel box; addFilter appends each new filter container to it.
   */
  public static final String PANEL_CONTENT_ID = "FilterPanel content";
  public static final String PANEL_ID = "FilterPanel";
  
  /**
   * The page's one panel, window.filterPanel, started as an empty array when the page has none.
   * The page gives it the overlay xml, which must be there before any method that calls
   * getDocument.
   */
  public static final native FilterPanel create()/*-{
    return $wnd.filterPanel || ($wnd.filterPanel = []);
  }-*/;

  /**
   * Calls initialize on the page's contribAddonLinker only when that object exists on the window;
   * otherwise does nothing.
   */
  public static native void initialize()/*-{
    if($wnd.contribAddonLinker){
      $wnd.contribAddonLinker.initialize();
    }
  }-*/;
  
  protected FilterPanel(){}
  
  public final native int size()/*-{
    return this.length;
  }-*/;
  
  /**
   * Counts the entries that pass the FilterWidget instanceof test; revert uses this count as the
   * insert index for a restored widget.
   */
  public final int countWidgets(){
    int c = 0;
    for(int i=0; i<size(); i++){
      if(getItem(i) instanceof FilterWidget){
        c++;
      }
    }
    return c;
  }
  
  /**
   * Stores the flag on the array and then calls onApplyChange on the same object, which the page
   * must have defined, or the call throws.
   */
  public final native void setVisible(boolean visible)/*-{
    this.visible = visible;
    this.onApplyChange();
  }-*/;
  
  public final native String getXml()/*-{
    return this.xml;
  }-*/;
  
  public final native void setXml(String xml)/*-{
    this.xml = xml;
  }-*/;
  
  /**
   * splice inserts without replacing anything. An index past the end appends. The item is also
   * kept under its name, where getWidgets looks it up.
   */
  public final native void insertItem(PanelItem item, int index)/*-{
    this.splice(index, 0, item);
    this[item.name] = item;
  }-*/;

  /**
   * Deletes exactly one array entry and shifts later entries down; the property stored under the
   * item's name stays in place.
   */
  private final native void removeEntry(int index)/*-{
    this.splice(index, 1);
  }-*/;

  /**
   * Appends to the array only; unlike insertItem, it stores nothing under the item's name, so
   * getWidgetById and getWidgets won't find the item by name.
   */
  public final native void addItem(PanelItem item)/*-{
    this.push(item);
  }-*/;

  @Override
  public final String getVersion() {
    return Messages.getString("sqlLabel");
  }
  
  /**
   * Ignores both arguments. When the linker reports ready, returns panelModelObject from the
   * Angular scope of the parent document's FilterPanel element; otherwise returns
   * window.xul.UNIMPLEMENTED.
   */
  @Override
  public final native JavaScriptObject createObject(String name, boolean enabled)/*-{
    var PANEL_ID = @org.pentaho.dashboards.filter.model.FilterPanel::PANEL_ID;
    if ($wnd.contribAddonLinker.isReady()) {
      return $wnd.angular.element($wnd.parent.document.getElementById(PANEL_ID)).scope().panelModelObject; //$NON-NLS-0$
    } else {
      return $wnd.xul.UNIMPLEMENTED;
    }
  }-*/;
  
  @Override
  public final native int getLength(JavaScriptObject arr)/*-{
    return arr.length;
  }-*/;
  
 
  /**
   * Reads element i of a JavaScript array; getStringValue below reads arr[i][j] from an array of
   * rows.
   */
  @Override
  public final native int getIntValue(JavaScriptObject arr, int i)/*-{
    return arr[i];
  }-*/;
  
  @Override
  public final native String getStringValue(JavaScriptObject arr, int i, int j)/*-{
    return arr[i][j];
  }-*/;
  
  /**
   * Calls an isAvailable function defined on the underlying object by the page.
   */
  @Override
  public final native boolean isAvailable()/*-{ 
    return this.isAvailable();
  }-*/;
  
  public final native boolean isEnabled()/*-{ 
    return this.enabled;
  }-*/;
  
  /**
   * Creates the panel box (id FilterPanel, the overlay's first child) and its content hbox only if
   * they are missing, then appends a vbox holding a label and a pov box. For name pov_widget_3
   * this adds pov_widget_3_container, pov_widget_3_label and box pov_widget_3. The label's hidden
   * attribute gets the negated argument as the text true or false.
   */
  final public void addFilter( String name, String label, boolean hidden )
  {
    Document xulDoc = getDocument();
    Element overlay = xulDoc.getDocumentElement();
    
    Element panelBox = findElementById( overlay, PANEL_ID );
    Element contentBox = findElementById( overlay, PANEL_CONTENT_ID );
    
    if ( panelBox == null ) {
      panelBox = xulDoc.createElement( "box" );//$NON-NLS-0$
      overlay.insertBefore( panelBox, overlay.getFirstChild() );
      panelBox.setAttribute("id", PANEL_ID); //$NON-NLS-0$
      panelBox.setAttribute("hidden", "false"); //$NON-NLS-1$ //$NON-NLS-0$
    }
    
    if ( contentBox == null ) {
      contentBox = xulDoc.createElement( "hbox" );
      panelBox.insertBefore( contentBox, panelBox.getFirstChild() );
      contentBox.setAttribute("id", PANEL_CONTENT_ID);
    }
    
    Element container = xulDoc.createElement( "vbox" );//$NON-NLS-0$
    Element labelElem = xulDoc.createElement( "label" );//$NON-NLS-0$
    Element filterBox = xulDoc.createElement( "box" );//$NON-NLS-0$
    
    container.appendChild( labelElem );
    container.appendChild( filterBox );
    contentBox.appendChild( container );

    container.setAttribute( "id", name + "_container" );//$NON-NLS-1$ //$NON-NLS-0$
    
    // Set attributes
    labelElem.setAttribute("id", name + "_label");//$NON-NLS-1$ //$NON-NLS-0$
    labelElem.setAttribute("value", label);//$NON-NLS-1$ //$NON-NLS-0$
    labelElem.setAttribute("hidden", ""+ !hidden); //$NON-NLS-1$ //$NON-NLS-0$
    
    // The namespaced write is chosen by the same createElementNS test that getAttributeValue uses
    // to read, so the reader looks where the writer wrote.
    if (supportsNamespaces()) {
      // set the namespace so we can identify which boxes are our filters
      setNamespacedAttribute(filterBox, "pho:type", POV_TYPE); //$NON-NLS-1$ //$NON-NLS-0$
    } else {
      filterBox.setAttribute("pho:type", POV_TYPE);
    }
    filterBox.setAttribute("id", name);//$NON-NLS-1$ //$NON-NLS-0$
    saveDocument( xulDoc );
  }
  
  /**
   * Reaches the browser DOM node behind the GWT wrapper to set the attribute in the pentaho
   * namespace.
   */
  private static native void setNamespacedAttribute(Element element, String name, String value)/*-{
    element.@com.google.gwt.xml.client.impl.DOMItem::getJsObject()().setAttributeNS("http://www.pentaho.com", name, value);
  }-*/;
  
  private final static native boolean supportsNamespaces()/*-{
    return !!$doc.createElementNS;
  }-*/;
  
  /**
   * getWidget and getItem read by array position; getWidgetById reads the property that insertItem
   * stored under a name.
   */
  public final native FilterWidget getWidget(int i)/*-{
    return this[i];
  }-*/;
  
  public final native PanelItem getItem(int i)/*-{
    return this[i];
  }-*/;
  
  public final native FilterWidget getWidgetById(String id)/*-{
    return this[id];
  }-*/;
  
  public final native String getItemId(int i)/*-{
    return this[i].id;
  }-*/;
  
  public final native String getWidgetProperty(String s)/*-{
    return this[s];
  }-*/;
  
  /**
   * Linear scan that skips null slots and returns the first entry whose name equals name, or null.
   * Each non-null entry needs a name, since getName().equals is called on it.
   */
  public final PanelItem findItem(String name){
    PanelItem item;
    for(int i=0; i<size(); i++){
      item = getItem(i);
      if(item != null){
        if(item.getName().equals(name)){
          return item;
        }
      }
    }
    return null;
  }
  
  /**
   * Matches by name rather than by object identity, so another object with the same name gets the
   * earlier entry's index; returns -1 when nothing matches.
   */
  public final int indexOfItem(PanelItem item){
    PanelItem test;
    for(int i=0; i<size(); i++){
      test = getItem(i);
      if(test != null){
        if(test.getName().equals(item.getName())){
          return i;
        }
      }
    }
    return -1;
  }
  
  /**
   * Finds the index by name through indexOfItem and passes it to removeItemAt, which receives -1
   * unchanged when no name matches.
   */
  public final void removeItem(PanelItem toRemove){
    removeItemAt(indexOfItem(toRemove));
  }
  
  /**
   * Keeps only the Element nodes from a node list and drops text and other nodes; a null list
   * gives an empty list.
   */
  private ArrayList<Element> toElementList(NodeList list){
    ArrayList<Element> elemList = new ArrayList<Element>();
    if(list != null){
      int i = 0;
      while(i < list.getLength()){
        if(list.item(i) instanceof Element){
          elemList.add((Element)list.item(i));
        }
        i++;
      }
    } 
    return elemList;
  }
  
  /**
   * Breadth-first search of node's descendants, not node itself, returning the first element whose
   * id attribute equals id, or null.
   */
  private Element findElementById(Element node, String id){
    ArrayList<Element> buff = toElementList(node.getChildNodes());
    while(buff.size() > 0){
      Object obj = buff.remove(0);
      if(obj instanceof Element){
        Element test = (Element)obj;
        if(test.getAttribute("id") != null && test.getAttribute("id").equals(id)){
          return test;
        }
        buff.addAll(toElementList(test.getChildNodes()));
      }
    }
    return null;
  }
  
  /**
   * Like findElementById but collects every match; the children of a matching element are not
   * searched, so same-id elements nested inside a match are left out.
   */
  private List<Element> findElementsById(Element node, String id){
    ArrayList<Element> buff = toElementList(node.getChildNodes());
    ArrayList<Element> returns = new ArrayList<Element>();
    while(buff.size() > 0){
      Object obj = buff.remove(0);
      if(obj instanceof Element){
        Element test = (Element)obj;
        if(test.getAttribute("id") != null && test.getAttribute("id").equals(id)){
          returns.add(test);
        } else{
          buff.addAll(toElementList(test.getChildNodes()));          
        }
      }
    }
    return returns;
  }
  
  /**
   * Removes every name_container element from the layout, saves the xml, and then asks the page to
   * unbind the widget at idx through $debindWidgetByIndex; this method does not splice the array
   * itself.
   */
  public final void removeItemAt(int idx){
    PanelItem toRemove = getItem(idx);
    Document xul = getDocument();
    List<Element> elems = findElementsById(xul.getDocumentElement(), toRemove.getName() + "_container");
    for(Element item:elems){
      Element parent = (Element)item.getParentNode();
      parent.removeChild(item);  
      // When the container's parent has no box descendants left, the parent is removed too, which
      // drops a content hbox once its last filter is gone.
      if(parent.getElementsByTagName("box").getLength() == 0){
        parent.getParentNode().removeChild(parent);
      }
    }
    saveDocument(xul);
    notifyRemoved(idx);
  }
  
  public final native void notifyRemoved(int idx)/*-{
    this.$debindWidgetByIndex(idx);
  }-*/;
  
  /**
   * The body is empty, so revert's call to it has no effect.
   */
  public final native void notifyAdded(int idx)/*-{
    
  }-*/;
  
  /**
   * Rewrites each bare <overlay> start tag to declare the pho namespace before parsing, so that
   * pho:type attributes resolve; an overlay tag that already has attributes is left as it is.
   */
  public final Document getDocument(){
    return XMLParser.parse(getXml().replaceAll("<overlay>", "<overlay xmlns:pho=\"http://www.pentaho.com\" pho:fixie=\"withme\">")); //$NON-NLS-0$ //$NON-NLS-1$
  }
  
  /**
   * Serializes the whole tree back into the xml property; changes to a parsed Document are lost
   * unless this runs.
   */
  public final void saveDocument(Document doc){
    setXml(doc.toString());
  }
  
  /**
   * idx counts pov boxes in document order. The matching box's container is taken out and put back
   * before its previous sibling, which swaps it with the filter ahead of it.
   */
  public final void moveUp(int idx){
    if(idx == 0){
      // already the first filter
      return;
    }
    Document doc = getDocument();

    NodeList list = doc.getElementsByTagName("box");
    int nodeIndex = 0;
    for(int i=0; i < list.getLength(); i++){
      
      Element item = (Element)list.item(i);
      if(POV_TYPE.equals(getAttributeValue(item,"pho:type"))){
        if(nodeIndex == idx){

          Element container = (Element)item.getParentNode();

          Element nodeToMoveUp = container; 
          Element previousNode = (Element)container.getPreviousSibling();
          Element poveElement = (Element)container.getParentNode();
          poveElement.removeChild(nodeToMoveUp);
          poveElement.insertBefore(nodeToMoveUp, previousNode);
          saveDocument(doc);
          return;
        }
        nodeIndex++;
      }
    }
  }
  
  /**
   * idx counts pov boxes in document order, as in moveUp. Past the last filter nothing changes.
   */
  public final void moveDown(int idx){
    Document doc = getDocument();

    NodeList list = doc.getElementsByTagName("box");
    int nodeIndex = 0;
    Element nodeToMoveDown = null;
    for(int i=0; i<list.getLength(); i++){
      Element item = (Element)list.item(i);
      if(POV_TYPE.equals(getAttributeValue(item,"pho:type"))){
        // Until the filter at idx is found, pov boxes are only counted. After that, the container
        // of the next pov box is moved in front of it, so with boxes A, B and C and idx 0, B ends
        // up before A.
        if(nodeToMoveDown == null){
          if(nodeIndex == idx){
            nodeToMoveDown = (Element)item.getParentNode();
          }
          nodeIndex++;
        } else{

          // move the following filter in front of the one to move down
          Element container = (Element)item.getParentNode();
          
          Element nodeToUpdate = container;
          Element previousNode = nodeToMoveDown;
          Element poveElement = (Element)container.getParentNode();
          poveElement.removeChild(nodeToUpdate);
          poveElement.insertBefore(nodeToUpdate, previousNode);
          saveDocument(doc);
          return;
        }
      }
    }
  }
  
  /**
   * Returns widgets in layout order: each pov box's id is read as a property of the panel, where
   * insertItem stored the item under its name, and ids without such a property are skipped.
   */
  public final List<FilterWidget> getWidgets(){
    List<FilterWidget> widgets = new ArrayList<FilterWidget>();

    Document doc = getDocument();
    NodeList list = doc.getElementsByTagName("box");
    for(int i=0; i<list.getLength(); i++){
      Element item = (Element)list.item(i);
      if(POV_TYPE.equals(getAttributeValue(item,"pho:type"))){
        FilterWidget widget = getWidgetById(item.getAttribute("id"));
        if(widget != null){
          widgets.add(widget);
        }
      }
    }
    return widgets;
  }
  
  /**
   * The namespaced read uses only the part after the colon, so attribName must contain a colon;
   * without namespace support, the full prefixed name is read as a plain attribute.
   */
  private String getAttributeValue(Element element, String attribName) {
    String[] parts = attribName.split(":");
    return supportsNamespaces() ? getNamespacedAttribute(element, parts[1]) : element.getAttribute(attribName);
  }
  
  private static native String getNamespacedAttribute(Element element, String attribute)/*-{
    return element.@com.google.gwt.xml.client.impl.DOMItem::getJsObject()().getAttributeNS("http://www.pentaho.com", attribute);
  }-*/;
  
  /**
   * Finds names of the form pov_widget_N and returns one past the largest N, skipping non-numeric
   * suffixes. For example, pov_widget_2 and pov_widget_7 give pov_widget_8, and no such names give
   * pov_widget_1.
   */
  public final String nextWidgetId(){
    int highScore = 0;
    PanelItem item;
    for(int i=0; i<size(); i++){
      item = getItem(i);
      if(item != null && item.getName().startsWith("pov_widget_")){
        String num = item.getName().substring("pov_widget_".length());
        try{
          int inum = Integer.parseInt(num);
          if(highScore < inum){
            highScore = inum;
          }
        } catch(Exception ignored){}
      }
    }
    return "pov_widget_" + (++highScore);
  }
  
  /**
   * Splices from the front until the array is empty; properties stored by name through insertItem
   * stay on the object.
   */
  public final native void clearItems()/*-{
    while(this.length > 0){
      this.splice(0,1);
    }
  }-*/;
  
  /**
   * Reads the id property of the panel array; revert gives this value to restored widgets as their
   * label.
   */
  public final native String getPanelId()/*-{
    return this['id'];
  }-*/;
  
  /**
   * Reads any property by key, including items that insertItem stored under their names.
   */
  @Override
  public final native String lookup(String key)/*-{
    return this[key];
  }-*/;
  
  
//--------------------------------------------------------------------------------------------------
//-------------begin ChangeHandler methods----------------------------------------------------------
  
  @Override
  public final ComponentIdentity apply(Command c){
    return null;
  }
  @Override
  public final void revert(Command c){
    // For an undone add, restores the component under a fresh id, labels it with the panel id, and
    // sets its mode from its name. It then adds its layout entry, inserts it after the counted
    // widgets and shows the panel.
    if(c.getAction() == Command.ActionType.ADD){
      // give the restored widget a fresh id
      c.setComponentId(nextWidgetId());
      c.restore();
      
      FilterWidget widget = (FilterWidget)c.getComponent();
      widget.setLabel(getPanelId());
      
      widget.setMode("widgetContainer-content-" + widget.getName());
      
      this.addFilter(widget.getName(), c.getLabel(), c.isLabelVisible());
      
      this.insertItem(widget, countWidgets());
      setVisible(true);
    } else if(c.getAction() == Command.ActionType.EDIT){
      // back up the original values so that the restored widget
      // gets them again
      FilterWidget original = (FilterWidget)c.getComponent();
      String id = original.getName();
      String nameOrTitle = original.getLabel();
      String mode = original.getMode();
      
      c.setComponentId(id);
      
      // find the index in the list the original object lived at
      int idx = indexOfItem(original);
      
      // The original's state is captured before restore replaces the component, and is handed to
      // the new widget once it sits at the original index.
      JavaScriptObject scope = original.getState();
     notifyAdded(idx);
     
      c.restore();
     
     FilterWidget newWidget = (FilterWidget)c.getComponent();
     
     newWidget.setLabel(nameOrTitle);
     newWidget.setMode(mode);
      // the restored widget takes the original's place
      removeEntry(idx);
      // Together with the removeEntry call above, this keeps the array position and points the
      // name property at the new widget.
      insertItem(newWidget, idx);
     
     newWidget.setState(scope);
    }
  }
  /**
   * Does nothing, so discarding a command leaves the panel and its layout unchanged.
   */
  @Override
  public final void discard(Command c){
  }
  
  //-------------end ChangeHandler methods------------------------------------------------------------
  //--------------------------------------------------------------------------------------------------
}
