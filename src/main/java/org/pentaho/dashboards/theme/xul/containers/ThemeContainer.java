/*
 * Shared base for theme containers that can repeat a fragment of their template around each child.
 * getTemplate cuts the section between the repeat markers out of the loaded template, keeps it in
 * repeatTemplate and leaves {content} in its place. getHtmlFromChildren then emits one copy of
 * that fragment per theme child, with the child's HTML at the fragment's {content}. getTemplate
 * must therefore run before getHtmlFromChildren for the wrapping to apply. addToJson describes the
 * container's layout in JSON and recurses into its children.
 */
package org.pentaho.dashboards.theme.xul.containers;

import java.io.IOException;
import java.util.List;

import org.pentaho.dashboards.theme.xul.AbstractThemeContainer;
import org.pentaho.dashboards.theme.xul.IThemeElement;
import org.pentaho.dashboards.theme.xul.ThemeElement;
import org.pentaho.platform.util.JsonArray;
import org.pentaho.platform.util.JsonObject;
import org.pentaho.ui.xul.containers.XulHbox;
import org.pentaho.ui.xul.dom.Element;

public abstract class ThemeContainer extends AbstractThemeContainer implements XulHbox {

  public static final String REPEAT_START = "<!-- repeat -->";

  public static final String REPEAT_END = "<!-- end repeat -->";

  /**
   * Null until getTemplate finds both markers, and it is only ever assigned there. The stored
   * fragment includes the markers themselves.
   */
  protected String repeatTemplate = null;

  public ThemeContainer(final String tagName) {
    super(tagName);
  }

  @Override
  protected String getTemplate() throws IOException {
    String templateString = super.getTemplate();

    // Uses the first occurrence of each marker. For example, "<ul><!-- repeat
    // --><li>{content}</li><!-- end repeat --></ul>" stores the fragment from "<!-- repeat -->"
    // through "<!-- end repeat -->" and returns "<ul>{content}</ul>".
    int start = templateString.indexOf(REPEAT_START);
    int end = templateString.indexOf(REPEAT_END);
    if (start != -1 && end != -1) {
      repeatTemplate = templateString.substring(start, end + REPEAT_END.length());
      return templateString.substring(0, start) + "{content}" + templateString.substring(end + REPEAT_END.length());
    }
    return templateString;
  }

  @Override
  protected void getHtmlFromChildren(final StringBuilder sb) {
    // Counts only theme elements, so {position} runs 0, 1, 2 over them and skips other node types.
    int counter = 0;
    for (Element node : (List<Element>) (List) this.getChildNodes()) {
      if (node instanceof IThemeElement) {
        IThemeElement element = (IThemeElement) node;
        // The child gets this container's theme loader before it renders.
        element.setThemeLoader(this.getThemeLoader());

        if (repeatTemplate != null) {
          // {parentid} is this container's id, or "" when the id is null.
          String str =
              repeatTemplate
                  .replace("{position}", Integer.toString(counter))
                  .replace("{parentid}", this.getId() == null ? "" : this.getId());
          // The first {content} in the fragment splits it, and the child's HTML goes between the
          // two halves. If the fragment has no {content}, the fragment is emitted and the child is
          // not rendered.
          int inPos = str.indexOf("{content}");
          if (inPos != -1) {

            sb.append(str.substring(0, inPos));
            element.getHtml(sb);
            sb.append(str.substring(inPos + "{content}".length()));
          } else {
            sb.append(str);
          }
        } else {
          element.getHtml(sb);
        }
        counter++;
      }
    }
  }

  @Override
  public void addToJson(final JsonObject parent) {
    // The object is appended when the parent is a JSON array and added as a property otherwise.
    JsonObject arrayProp = getJsonArray();
    if (parent instanceof JsonArray) {
      ((JsonArray) parent).addItem(arrayProp);
    } else {
      parent.addProperty(arrayProp);
    }

    // A root container reports an empty parent-id.
    String parentId = (this.getParent() == null) ? "" : this.getParent().getId();
    arrayProp.setProperty("id", getId());
    arrayProp.setProperty("parent-id", parentId);
    arrayProp.setProperty("type", (getType() != null) ? getType() : "");
    if (getAttributeValue("hidden") != null) {
      arrayProp.setProperty("hidden", this.getAttributeValue("hidden"));
    }

    //Return layout attributes
    int setWidth = -1;
    // Width and height are first parsed from the attribute and then replaced by getWidth() or
    // getHeight() when that value is above -1. Top and left come only from attributes, and each
    // uses -1 for absent.
    if (getAttributeValue("width") != null) {
      setWidth = Integer.parseInt(this.getAttributeValue("width"));
    }

    if (getWidth() > -1) {
      setWidth = getWidth();
    }

    int setHeight = -1;
    if (getAttributeValue("height") != null) {
      setHeight = Integer.parseInt(this.getAttributeValue("height"));
    }
    if (getHeight() > -1) {
      setHeight = getHeight();
    }
    int setTop = -1;
    if (getAttributeValue("top") != null) {
      setTop = Integer.parseInt(this.getAttributeValue("top"));
    }

    int setLeft = -1;
    if (getAttributeValue("left") != null) {
      setLeft = Integer.parseInt(this.getAttributeValue("left"));
    }
    // Flex is written only when width and height both resolve to exactly 0 and flex is positive,
    // and then width, height, top and left are all omitted. For example, width 0, height 0 and
    // flex 2 yield just "flex": 2.
    if (setWidth == 0 && setHeight == 0 && getFlex() > 0) {
      arrayProp.setProperty("flex", getFlex());
    } else {
      if (setWidth > -1) {
        arrayProp.setProperty("width", setWidth);
      }
      if (setHeight > -1) {
        arrayProp.setProperty("height", setHeight);
      }

      if (setTop > -1) {
        arrayProp.setProperty("top", setTop);
      }

      if (setLeft > -1) {
        arrayProp.setProperty("left", setLeft);
      }
    }

    // The subclass hook adds its own properties before the children are nested into the same
    // object.
    jsonProperties(arrayProp);
    // Only ThemeElement children are included, each given this loader before adding itself under
    // arrayProp.
    for (Element node : (List<Element>) (List) this.getChildNodes()) {
      if (node instanceof ThemeElement) {
        ThemeElement element = (ThemeElement) node;
        element.setThemeLoader(this.getThemeLoader());
        element.addToJson(arrayProp);
      }
    }

  }
}
