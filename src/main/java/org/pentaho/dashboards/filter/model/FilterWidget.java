package org.pentaho.dashboards.filter.model;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;

import org.pentaho.dashboards.bridge.Command;
import org.pentaho.dashboards.bridge.Command.ComponentType;

/**
 * Each widget keeps its own xul fragment in its xml property, reparsed on every call. Only one
 * overlay type may implement ComponentModel, so a widget cast to it runs NativeComponentModel's
 * methods, which use the same keys.
 */
public class FilterWidget extends PanelItem {
  private static final long serialVersionUID = 2180114504992504222L;

  /**
   * The type name is stored as the widget's type. Options begin empty with rowindex 0.
   */
  public static final native FilterWidget create(String typeName)/*-{
    var widget = { 
        // internal state for the option methods
        rowindex: 0,
        options: [],                      
        _optionsPrepared: false,
                                          
        state: {},
        
        format: "MM/dd/yyyy",   //$NON-NLS-0$
     
        title: null,
        helptext: null,
        
        onmd: [],
        
        postfix: null,
        prefix: null,
        
        // xul attributes
        name: null,
        label: null,
        type: null,
        mode: null,
         
        // boolean flags, named after xul attributes
        required: false,
        disabled: false,
        readonly: false,
        multiline: false,
        editable: false,
        setTabIndex: false
    };
    widget["type"] = typeName;
    return widget;
  }-*/;

  protected FilterWidget(){}
  
   // XUL Component Extra Properties (Attributes)
  public final native String getDescription()/*-{
    return this.description;
  }-*/;
  
  /**
   * The label must be present. It counts as visible unless its hidden attribute is exactly "true".
   * A missing label gives false.
   */
  public final boolean isVisible(){
    Element overlay = getDocument().getDocumentElement();
    
    Element item = findElementById(overlay, getName() + "_label");
    if ( item != null ) {
      return !"true".equals(item.getAttribute( "hidden" ));
    }
    return false;
  }
  
  /**
   * Nothing is saved when the label element is missing.
   */
  public final void setVisible(boolean visible){
    Document xulDoc = getDocument();
    Element overlay = xulDoc.getDocumentElement();
    
    Element item = findElementById(overlay, getName() + "_label");
    
    if ( item != null ) {
        item.setAttribute( "hidden", "" + !visible );//$NON-NLS-1$ //$NON-NLS-0$
        saveDocument(xulDoc);
    } 
  }
  
  private final native String getRawXml()/*-{
    return this.xml;
  }-*/;
  
  private final native void setRawXml(String xml)/*-{
    this.xml = xml;
  }-*/;
  
  /**
   * xml must already be set. Only the exact tag "<overlay>" gains the pho namespace declaration.
   */
  private final Document getDocument(){
    return XMLParser.parse(getRawXml().replaceAll("<overlay>", "<overlay xmlns:pho=\"http://www.pentaho.com\" pho:fixie=\"withme\">")); //$NON-NLS-0$ //$NON-NLS-1$
  }

  private final void saveDocument(Document doc){
    setRawXml(doc.toString());
  }
  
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
   * Breadth-first over the descendants of node, excluding node itself.
   */
  private Element findElementById(Element node, String id){
    ArrayList<Element> buff = toElementList(node.getChildNodes());
    while(buff.size() > 0){
      Element test = buff.remove(0);
        if(test.getAttribute("id") != null && test.getAttribute("id").equals(id)){
          return test;
        }
        buff.addAll(toElementList(test.getChildNodes()));
    }
    return null;
  }
  
  /**
   * The value comes from the label's value attribute, not from this.value. It is null when the
   * label is missing.
   */
  public final String getValue(){
    Element overlay = getDocument().getDocumentElement();
    Element item = findElementById(overlay, getName() + "_label");
    if(item != null){
      return item.getAttribute("value");
    } 
    return null;
  }
  
  /**
   * The help text is updated even when no label exists.
   */
  public final void setValue(String value){
    Document xulDoc = getDocument();
    Element overlay = xulDoc.getDocumentElement();
    
    Element item = findElementById(overlay, getName() + "_label");
    
    if ( item != null ) {
        item.setAttribute("value", value);//$NON-NLS-1$ //$NON-NLS-0$
        saveDocument(xulDoc);
    } 
    setHelpText(value);
  }
  
  public final native void setTitle(String s)/*-{
    this.title = s;
  }-*/;
  
  public final native String getTitle()/*-{
    return this.title;
  }-*/;
  
  public final native void setHelpText(String s)/*-{
    this.helptext = s;
  }-*/;
  
  public final native String getHelpText()/*-{
    return this.helptext;
  }-*/;
  
  public final native boolean isRequired()/*-{
    return this.required;
  }-*/;
  
  public final native boolean isDisabled()/*-{
    return this.disabled;
  }-*/;
  
  public final native boolean isReadOnly()/*-{
    return this.readonly;
  }-*/;
  
  // XUL List Component
  public final native int getLength()/*-{
    return this.length;
  }-*/;
  
  /**
   * Reads from the value property, not from the options array.
   */
  public final native String getOptionAt(int i)/*-{
    return this.value[i];
  }-*/;
  
  public final native String getOptionValueAt(int i)/*-{
    return this.value[i].value;
  }-*/;
  
  /**
   * prepareOptions must run first so the extra option list is merged once, before the first
   * triple.
   */
  public final void addOption(String name,String value,String label){
    prepareOptions();
    insertOption(name,value,label);
  }
  
  /**
   * Options form a flat array of name, value, label triples. After two calls rowindex is 6, and
   * the second triple sits at 3 to 5.
   */
  private final native void insertOption(String name,String value,String label)/*-{
    this.options[this.rowindex]=0;
    this.options[this.rowindex]=name;
    this.options[this.rowindex+1]=0;
    this.options[this.rowindex+1]=value;
    this.options[this.rowindex+2]=0;
    this.options[this.rowindex+2]=label;
    this.rowindex=this.rowindex+3;
  }-*/;
  
  /**
   * _optionsPrepared stays true, so the extra list is not merged again after clearing.
   */
  public final native void clearOptions()/*-{
    this.rowindex=0;
    this.options=[];
  }-*/;
  
  /**
   * Runs at most once. It drops the first entry of extraOptionList in place and pushes the rest as
   * one nested element. For example, a four-entry list adds one element and advances rowindex by
   * 3.
   */
  private final native void prepareOptions()/*-{
    if(!this._optionsPrepared){
      var exts=this.extraOptionList;
      if(exts && exts.length>0){
        exts.splice(0,1);
        this.options.push(exts);
        this.rowindex=this.rowindex+exts.length;
      }
      this._optionsPrepared=true;
    }
  }-*/;
  
  public final native String getProperty(String key)/*-{
    return this[key];
  }-*/;
  
  public final native void setProperty(String key, String value)/*-{
    this[key] = value;
  }-*/;
  
  /**
   * Requires $wnd.FilterDao. The type becomes the canonical type name. A default value is selected
   * only when the validate attribute is the string "true".
   */
  public final native void validate()/*-{
    var type = $wnd.FilterDao.getWidgetType(this.type);
    this.type = type.getName();
    this.listType = type.listType();
    this.timeFormat = $wnd.FilterDao.getTimeFormat(this);
    if("true"===$wnd.FilterDao.getAttribute(this,"validate")){
      this.value = $wnd.FilterDao.selectDefaultWidgetValue(this);
    }
  }-*/;
  
  public final native void setOption(String name, String value, boolean validate)/*-{
    this.@org.pentaho.dashboards.filter.model.FilterWidget::setProperty(Ljava/lang/String;Ljava/lang/String;)(name, value);
    if(validate){
      this.@org.pentaho.dashboards.filter.model.FilterWidget::validate()();
    }
  }-*/;

  public final native JsArray<JsArrayString> getOptionPairs()/*-{
    return $wnd.FilterDao.extractOptionPairs(this);
  }-*/;
  
  public final native void setExtra(String name, String value)/*-{
    this[name] = value;
  }-*/;
  
  private final native FlagObject getStyle()/*-{
    return this.style;
  }-*/;
  
  public final native String getTypeName()/*-{
    return this.type;
  }-*/;
  
  public final native void setTypeName(String typeName)/*-{
    this.type = typeName;
  }-*/;
  
  public final native void setOptionList(String name, JsArrayString list)/*-{
    this.extraOptionList = list;
  }-*/;
  
  public final native JsArrayString getOptionList()/*-{
    return this.extraOptionList;
  }-*/;
  
  /**
   * null removes the option instead of writing a value.
   */
  public final void setMaxChars(Integer i){
    if(i != null){
      writeMaxChars(i.intValue());
    } else{
      removeOption("maxChars");
    }
  }
  
  public final void setCharWidth(Integer i){
    if(i != null){
      setCharWidthPx(i.intValue());
    } else{
      removeOption("charWidth");
    }
  } 
  
  /**
   * Replaces the whole extra option list, so any other extra options are dropped.
   */
  private final native void setCharWidthPx(int i)/*-{
    this.extraOptionList = [{'charWidth':i}];
  }-*/;
  
  public final Integer getMaxChars(){
    if(hasMaxChars()){
      return new Integer(readMaxChars());
    }
    return null;
  }
  
  public final Integer getCharWidth(){
    if(hasCharWidth()){
      return new Integer(readCharWidth());
    }
    return null;
  }
  
  private final native int readMaxChars()/*-{
    return this.maxChars;
  }-*/;
  
  private final native boolean hasMaxChars()/*-{
    return this.hasOwnProperty("maxChars");
  }-*/;
  
  private final native void writeMaxChars(int max)/*-{
    this.maxChars = max;
  }-*/;
 
  /**
   * Reads the array form or the plain object form. Call it only when hasCharWidth is true.
   */
  private native int readCharWidth()/*-{
    return (this.extraOptionList.length ? this.extraOptionList[0] : this.extraOptionList).charWidth;
  }-*/;

  /**
   * Accepts either an array whose first entry has charWidth, or a plain object without a length
   * property that has charWidth.
   */
  private final native boolean hasCharWidth()/*-{
    var test = this.extraOptionList;
    
    if(typeof test === 'object'){
      if(test && test.length && test.length > 0){
        return test[0].hasOwnProperty("charWidth");
      }else if( test && test['length']=== undefined && test.charWidth !== undefined){
          return true;
      }
    }
    return false;
  }-*/;

  public final native void setRequired(boolean value)    /*-{this.required = value;     }-*/;
  public final native boolean isMultiline() /*-{return this['multiline']===true;}-*/;
  private final native boolean hasSize() /*-{return this.hasOwnProperty("size");}-*/;
  public final Integer getSize(){
    if(hasSize()){
      return new Integer(readSize());
    }
    return null;
  }
  private native int readSize() /*-{return this.size;}-*/;
  public final void setSize(Integer size) {
    if (size != null) {
      writeSize(size.intValue());
    } else {
      removeOption("size");//$NON-NLS-0$
    }
  } 
  /**
   * Writes both size_cc and size. removeOption("size") clears only size.
   */
  private final native void writeSize(int i) /*-{
    this.size_cc = i;
    this.size = i;
  }-*/;

  public final native void setPattern(String pattern) /*-{this.pattern=pattern;}-*/;
  public final native String getDateFormat() /*-{return this['format'];}-*/;
  public final native void setStartDate(String date) /*-{this.startDate = date; }-*/;
  public final native void setEndDate(String date) /*-{this.endDate=date;}-*/;
  public final native String getStartDate() /*-{return this.startDate;}-*/;
  public final native String getEndDate() /*-{return this.endDate;}-*/;
  public final native boolean isEditable() /*-{return this['editable']===true;}-*/;
  /**
   * Any value other than true is stored as false.
   */
  public final native void setEditable(boolean value) /*-{this.editable=value===true;}-*/;
  /**
   * When the type changes, the properties listed for the previous type are removed before the new
   * type name is stored.
   */
  public final void setComponentType(ComponentType type){
    ComponentType c = ComponentType.fromName(getType());
    if(c != type){
      // drop the properties that belonged to the previous type
      String[] props = Command.getTypeProperties(c);
      for(String prop:props){
        removeOption(prop);
      }
    }
    setType(type.getName());
  }

  /**
   * The snapshot is keyed by this.id and refers to itself. this.host must be set.
   */
  public final native JavaScriptObject getState()/*-{
    var state = {
        value: this.host.getValue(),
        options: this.host.getOptionPairs()
    };
    state[this.id] = state;
    return state;
  }-*/;
  
  /**
   * scope must hold an entry under this.id. The options are passed on as a string via toString.
   */
  public final native void setState(JavaScriptObject scope)/*-{
  var temp = scope[this.id];
  this.value = temp.value;
  this.host.setOptionList("lalala",temp.options.toString());
  }-*/;
  
  private final native void removeOption(String name)/*-{
    delete this[name];
    if(this.extraOptionList){
      for(var i=0; i<this.extraOptionList.length; i++){
        if(this.extraOptionList[i][name]!==undefined) {
          this.extraOptionList.splice(i--,1);
        }
      }
    }
  }-*/;
  public final native boolean isAutoFocus()/*-{
    return this['autoFocus'] === true;
  }-*/;
  /**
   * Any value other than true is stored as false.
   */
  public final native void setAutoFocus(boolean af)/*-{
    this['autoFocus']=af===true;
  }-*/;
}
