package org.pentaho.platform.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Converts a dom4j document to JSON text. Attributes, trimmed text and child elements become
 * members.
 */
public class JsonUtils implements Serializable {

  private static final long serialVersionUID = -6838787593121284139L;


  public static String toJson(Document d){

    StringBuilder sb = new StringBuilder();

    appendElement(d.getRootElement(), 1, sb, true, true);
    return sb.toString();
  }


  /**
   * 
   * Converts the given element representation to it's corresponding JSON representation
   * 
   */
  public static void appendElement(Element e, int depth, StringBuilder sb, boolean first, boolean wrapped ){

    // c indents the element and d indents its members two spaces deeper, so depth 1 gives 2 and 4
    // spaces.
    char[] c = new char[depth*2];
    char[] d = new char[2+(depth*2)];
    Arrays.fill(c, ' ');
    Arrays.fill(d, ' ');
    String indent = new String(c);
    String indent2 = new String(d);
    List<Element> elements = e.elements();

    List<Attribute> attributes = e.attributes();

    String s = e.getText();

    Iterator<Element> iterator = elements.iterator();
    Set<String> uniqueElementNames = new HashSet<String>();
    Set<String> duplicateElementNames = new HashSet<String>();
    while(iterator.hasNext()){
      String name = iterator.next().getName();
      if(uniqueElementNames.contains(name)){
        duplicateElementNames.add(name);
      } else {
        uniqueElementNames.add(name);
      }
    }

    // xml with elements of the same name need to be packaged into an array
    boolean isArray = uniqueElementNames.size() == 1 && duplicateElementNames.size() == 1;

    int count = elements.size()+ attributes.size();

    String name = toPropertyName( e.getName() );


    // Whitespace-only text trims to empty, so the whitespace between elements does not count as
    // text.
    if(StringUtils.isNotEmpty(s)){
      // trim the text.
      s = s.trim();
    }

    // The caller passes first=true for the first member of a block, which suppresses the leading
    // comma.
    if(!first){
      sb.append(",\n");
    } else {
      first = false;
      sb.append("\n");

    }


    // With no text, attributes or children, the element becomes "name" : null. With text only, it
    // becomes a quoted, escaped string. The wrapped flag puts braces around either.
    if(StringUtils.isEmpty(s) && count == 0){
      sb.append(indent).append(wrapped ? "{ " : "");
      sb.append("\"").append(name).append("\" : null").append(wrapped ? " }" : "");
    } else if(StringUtils.isNotEmpty(s) && count == 0){
      sb.append(indent).append(wrapped ? "{ " : "")
      .append("\"")
      .append(name)
      .append("\" : \"")
      .append(escape(s))
      .append("\"").append(wrapped ? " }" : "");
    } else {

      sb.append(indent);
      
      // The wrapped flag puts braces around "name" : ..., which is needed at the root and for
      // array members.
      if(wrapped){
        sb.append("{ ");
      }
      sb.append("\"").append(name).append("\" : ");

      if(isArray){

        sb.append("[");
      } else {
        sb.append("{");
      }


      boolean first2 = true;
      for(Attribute a : attributes){
        if(!first2){
          sb.append(",\n");
        } else {
          first2 = false;
          sb.append("\n");
        }

        // In an array each attribute is a member of its own, in braces.
        sb.append(indent2).append(isArray ? "{ " : "").append("\"").append(a.getName()).append("\" : \"").append(escape(a.getValue())).append("\"").append(isArray ? " }" : "");
      }

      // Text is emitted as a "text" member only when the element has no child elements.
      if(StringUtils.isNotEmpty(s) && elements.size() == 0){
        //
        // Elements with values also present the value as an attribute named "text"
        //
        sb.append(",\n")
          .append(indent2)
          .append("\"text\" : \"")
          .append(escape(s))
          .append("\"");
      }

      Iterator<String> iterator2 = uniqueElementNames.iterator();
      while(iterator2.hasNext()){
        // Children are emitted grouped by name in HashSet order, not document order. The members
        // of an array start without a leading comma unless attributes come before them.
        boolean f = first2;
        String elementName = iterator2.next();
        if(isArray && attributes.isEmpty()){
          f = true;
        }
        for(Element child : elements){
          if(elementName.equals(child.getName())){
            // isArray is passed as wrapped, so the members of an array get their own braces.
            appendElement(child, depth+1, sb, f, isArray);
            f = false;
          }
        }
        first2 = false;
      }


      sb.append("\n").append(indent2);

      if(isArray){

        sb.append("]");
      } else {
        sb.append("}");
      }
      
      if(wrapped){
        sb.append("\n");
        sb.append(indent);
        sb.append("}");
      }
     
    }
  }

  /**
   * Drops each hyphen and uppercases the next character. For example, "tree-item" becomes
   * "treeItem", "a--b" becomes "aB", and a trailing hyphen disappears.
   */
  public static String toPropertyName(String name){
    StringBuilder sb = new StringBuilder();
    boolean capEnabled = false;
    for(int i = 0; i < name.length(); i++){
      char c = name.charAt(i);

      if(c == '-'){
        capEnabled = true;
      } else if (capEnabled){
        sb.append((""+c).toUpperCase());
        capEnabled = false;
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public static String escape(String value){
    // Uses the JavaScript string escaping from commons-lang for quotes, backslashes and control
    // characters, but keeps the apostrophe as it is, as JSON has no \' escape.
    return StringEscapeUtils.escapeJavaScript(value).replace("\\'", "'");
  }

}
