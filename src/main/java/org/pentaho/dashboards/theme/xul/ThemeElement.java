/*
 * Renders a tree of XUL elements in two ways: as HTML, by filling a template that the theme
 * supplies, and as JSON, by walking its children. getHtml fetches the template from the
 * thread-local ThemeLoader, keyed by xul tag and type, and lets subclasses rewrite it through
 * replaceProperties. It then substitutes the common tokens and splits at {content}, so that the
 * children's HTML is written inline. Both getHtml and addToJson hand the parent's loader to each
 * ThemeElement child before recursing, so a loader has to be set on the root, on the rendering
 * thread, before rendering starts. setAttribute keeps the numeric width, height and flex in step
 * with their string attributes.
 */
package org.pentaho.dashboards.theme.xul;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.dashboards.theme.ThemeLoader;
import org.pentaho.platform.util.JsonArray;
import org.pentaho.platform.util.JsonObject;
import org.pentaho.ui.xul.dom.Element;
import org.pentaho.ui.xul.html.tags.transmenu.HtmlElement;

/**
 * 
 * Represents a xul element.
 * 
 * During the getHtml call, if children are attached, they will be processed in-line to populate the template
 * provided by the theme.
 * 
 * 
 */
public abstract class ThemeElement extends HtmlElement implements IThemeElement {

  public static final String ID_TOKEN = "{id}";
  public static final String TOP_TOKEN = "{top}";
  public static final String LEFT_TOKEN = "{left}";
  public static final String WIDTH_TOKEN = "{width}";
  public static final String HEIGHT_TOKEN = "{height}";
  public static final String FLEX_TOKEN = "{flex}";
  public static final String CONTENT_TOKEN = "{content}";
  public static final String LABEL_TOKEN = "{label}";
  public static final String COMMAND_TOKEN = "{command}";
  public static final String TITLE_TOKEN = "{title}";
  public static final String PARENT_ID_TOKEN = "{parent-id}";
  public static final String THEME_TOKEN = "{theme}";
  public static final String VALUE_TOKEN = "{value}";
  public static final String ZINDEX_TOKEN = "{zindex}";
  public static final String BACKGROUND_TOKEN = "{background}";
  public static final String SIZE_TOKEN = "{size}";
  public static final String COLOR_TOKEN = "{color}";
  public static final String DRAG_AND_DROP_LABEL_TOKEN = "{drag_and_drop.label}";
  
  public static final String ID_ATTR = "id";
  public static final String TOP_ATTR = "top";
  public static final String LEFT_ATTR = "left";
  public static final String WIDTH_ATTR = "width";
  public static final String HEIGHT_ATTR = "height";
  public static final String ZINDEX_ATTR = "zindex";
  public static final String BACKGROUND_ATTR = "background";
  public static final String SIZE_ATTR = "size";
  public static final String COLOR_ATTR = "color";
  public static final String FLEX_ATTR = "flex";
  public static final String CONTENT_ATTR = "content";
  public static final String PARENT_ID_ATTR = "parent-id";
  public static final String TITLE_ATTR = "title";

  private String type = null;

  /**
   * The loader is held per thread, so a loader set on one thread is not seen by another, and
   * getThemeLoader returns null on any thread that has not set it.
   */
  private ThreadLocal<ThemeLoader> themeLoader = new ThreadLocal<ThemeLoader>();

  private String xulTag = null;

  public ThemeElement(final String tagName) {
    super(tagName);
    this.xulTag = tagName;
  }

  public String getXulTag() {
    return this.xulTag;
  }

  protected JsonObject getJsonObject() {
    return new JsonObject(this.xulTag);
  }

  /**
   * Returns a JsonArray through the JsonObject type, so it can be added wherever an object
   * property is expected.
   */
  protected JsonObject getJsonArray() {
    return new JsonArray(this.xulTag);
  }

  /**
   * The new node is attached to the parent first and then filled. Flex is written only when width
   * and height are both 0 and flex is positive. Otherwise only the positive sizes and offsets are
   * written. For example, width 0, height 0, flex 2 gives {flex:2}, while width 100 with flex 2
   * writes width only and drops flex. Background is emitted only in the non-flex branch.
   */
  public void addToJson(final JsonObject parent) {

    final JsonObject element = getJsonObject();
    parent.addProperty(element);

    String parentId = (this.getParent() == null) ? "" : this.getParent().getId();

    element.setProperty(ID_ATTR, this.getId());
    element.setProperty(PARENT_ID_ATTR, parentId);

    if (this.getWidth() == 0 && this.getHeight() == 0 && this.getFlex() > 0) {
      element.setProperty(FLEX_ATTR, Integer.valueOf(this.getFlex()));
    } else {
      if (this.getWidth() > 0) {
        element.setProperty(WIDTH_ATTR, Integer.valueOf(this.getWidth()));
      }
      if (this.getHeight() > 0) {
        element.setProperty(HEIGHT_ATTR, Integer.valueOf(this.getHeight()));
      }
      if (this.getLeft() != null && this.getLeft().intValue() > 0) {
        element.setProperty(LEFT_ATTR, this.getLeft());
      }
      if (this.getTop() != null && this.getTop().intValue() > 0) {
        element.setProperty(TOP_ATTR, this.getTop());
      }
      if (this.getZIndex() != null && this.getZIndex().intValue() > 0) {
        element.setProperty(ZINDEX_ATTR, this.getZIndex());
      }
      if (StringUtils.isNotEmpty(this.getBackground())) {
        element.setProperty(BACKGROUND_ATTR, this.getBackground());
      }
    }

    // The subclass hook runs after the common properties and before the children, so subclass
    // fields sit beside id and size, ahead of the nested child nodes.
    this.jsonProperties(element);

    // Children that are not ThemeElement instances contribute nothing to the JSON.
    for (Element child : (List<Element>) (List) this.getChildNodes()) {
      if (child instanceof ThemeElement) {
        ThemeElement tel = (ThemeElement) child;
        tel.setThemeLoader(this.getThemeLoader());
        tel.addToJson(element);
      }
    }
  }

  protected void jsonProperties(final JsonObject element) {
  }

  /**
   * This hook runs before the generic token replacement in getHtml, so a subclass that inserts
   * tokens such as {id} or {width} still has them filled.
   */
  protected String replaceProperties(final String templateStr) {
    return templateStr;
  }

  /**
   * Looks up the theme resource named by tag, type and "html". A null result makes getHtml write
   * nothing for this element.
   */
  protected String getTemplate() throws IOException {
    return getThemeLoader().getResourceString(this.xulTag, this.getType(), "html"); //$NON-NLS-1$
  }

  protected void getHtmlFromChildren(final StringBuilder out) {
    for (Element child : (List<Element>) (List) this.getChildNodes()) {
      if (child instanceof ThemeElement) {
        ThemeElement tel = (ThemeElement) child;
        tel.setThemeLoader(this.getThemeLoader());
        tel.getHtml(out);
      }
    }
  }

  /**
   * A missing template writes nothing at all. An IOException writes a localized message in place
   * of the markup, and the children are not rendered.
   */
  public void getHtml(final StringBuilder out) {

    String templateStr = null;
    try {
      templateStr = getTemplate();
      if (templateStr == null) {
        return;
      }
    } catch (IOException e) {
      out.append(Messages.getFormattedMessage(
        "TemplateParser.INFO_0012_BAD_XUL_ELEMENT", this.getType())); //$NON-NLS-1$
      return;
    }

    String parentId = (this.getParent() == null) ? "" : this.getParent().getId();//$NON-NLS-1$

    templateStr = replaceProperties(templateStr);

    // String.replace substitutes every occurrence. A null id becomes empty, and a size of 0 is
    // written as "0".
    templateStr = templateStr.replace(ID_TOKEN, (this.getId() == null) ? "" : this.getId());//$NON-NLS-1$
    templateStr = templateStr.replace(PARENT_ID_TOKEN, (parentId == null) ? "" : parentId);//$NON-NLS-1$
    templateStr = templateStr.replace(FLEX_TOKEN, Integer.toString(this.getFlex()));
    templateStr = templateStr.replace(WIDTH_TOKEN, Integer.toString(this.getWidth()));
    templateStr = templateStr.replace(HEIGHT_TOKEN, Integer.toString(this.getHeight()));
    templateStr = templateStr.replace(THEME_TOKEN, this.getThemeLoader().getThemeId());
    // Wraps the value as a CSS declaration, so "red" becomes "background:red; ", and a null
    // background leaves nothing.
    templateStr = templateStr.replace(BACKGROUND_TOKEN, (this.getBackground() != null) ? "background:" + this.getBackground() + "; " : ""); //$NON-NLS-1$

    // Top, left and z-index become inline CSS only when the attribute is set, for example top "10"
    // gives "top:10px; ". A non-numeric value throws NumberFormatException from getTop.
    if (this.getTop() != null) {
      templateStr = templateStr.replace(TOP_TOKEN, TOP_ATTR + ":" + this.getTop() + "px; ");
    } else {
      templateStr = templateStr.replace(TOP_TOKEN, "");
    }

    if (this.getLeft() != null) {
      templateStr = templateStr.replace(LEFT_TOKEN, LEFT_ATTR + ":" + this.getLeft() + "px; ");
    } else {
      templateStr = templateStr.replace(LEFT_TOKEN, "");
    }

    if (this.getZIndex() != null) {
      templateStr = templateStr.replace(ZINDEX_TOKEN, "z-index:" + this.getZIndex() + "; ");
    } else {
      templateStr = templateStr.replace(ZINDEX_TOKEN, "");
    }

    // template must configure where child elements get its generated html
    // place holder
    int idx = templateStr.indexOf(CONTENT_TOKEN);

    // Only the first {content} splits the template. Text before it is written, then each child's
    // HTML goes straight into the same builder, then the remainder follows. The drag-and-drop
    // label token is replaced only in that remainder, and a template without {content} is appended
    // whole.
    if (idx != -1) {
      // html before children - snip off the content identifier because it
      // won't be needed if containers
      // are being processed
      String htmlBefore = templateStr.substring(0, idx);

      out.append(htmlBefore);
      this.getHtmlFromChildren(out);

      String htmlAfter = templateStr.substring(idx + CONTENT_TOKEN.length());
      if(htmlAfter.contains(DRAG_AND_DROP_LABEL_TOKEN)) {
        htmlAfter = htmlAfter.replace(DRAG_AND_DROP_LABEL_TOKEN, Messages.getMessage("drag_and_drop.label")); //$NON-NLS-1$
      }
      out.append(htmlAfter);

    } else {
      out.append(templateStr);
    }
  }

  public void getScript(final Map<String, String> parentIds, final StringBuilder script) {
  }

  public String getType() {
    return type;
  }

  public void setType(final String type) {
    this.type = type;
  }

  public void setThemeLoader(final ThemeLoader themeLoader) {
    this.themeLoader.set(themeLoader);
  }

  public ThemeLoader getThemeLoader() {
    return this.themeLoader.get();
  }
  
  /**
   * The base class stores the raw string first. The matching numeric setter is then updated for
   * the three lowercase names only, and a non-numeric value throws NumberFormatException.
   */
  @Override
  public void setAttribute(String name, String value) {
    
    super.setAttribute(name, value);
    
    
    if("width".equals(name)) {
      setWidth(Integer.parseInt(value));
    } else if("height".equals(name)) {
      setHeight(Integer.parseInt(value));
    } else if("flex".equals(name)) {
      setFlex(Integer.parseInt(value));
    }
  }
  
  public String getBackground(){
    return getAttributeValue( BACKGROUND_ATTR );
  }

  /**
   * A missing or empty attribute gives null, which the callers treat as "not set". Otherwise the
   * text is parsed, so "12" gives 12.
   */
  public Integer getLeft(){
    String val = getAttributeValue( LEFT_ATTR );
    return StringUtils.isEmpty(val) ? null : Integer.valueOf(Integer.parseInt(val));
  }
  public Integer getTop(){
    String val = getAttributeValue( TOP_ATTR );
    return StringUtils.isEmpty(val) ? null : Integer.valueOf(Integer.parseInt(val));
  }
  public Integer getZIndex(){
    String val = getAttributeValue( ZINDEX_ATTR );
    return StringUtils.isEmpty(val) ? null : Integer.valueOf(Integer.parseInt(val));
  }
  

}
