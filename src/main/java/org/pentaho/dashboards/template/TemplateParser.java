package org.pentaho.dashboards.template;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.pentaho.dashboards.i18n.Messages;
import org.pentaho.platform.core.util.xml.dom.XmlDocumentParser;

public class TemplateParser implements Serializable {
  
  private static final long serialVersionUID = -5856078537589057260L;

  /**
   * The three comment tags are matched against lower-cased content, so they must stay lower case.
   */
  public static final String PLUGIN_SCRIPTS_TAG = "<!-- {plugin scripts} -->"; //$NON-NLS-1$
  
  public static final String DASHBOARD_SCRIPT_TAG = "<!-- {dashboard script} -->"; //$NON-NLS-1$
  
  public static final String DASHBOARD_THEME_TAG = "<!-- {dashboard theme} -->"; //$NON-NLS-1$

  public static final String INCLUDE_TAG = "{include:}"; //$NON-NLS-1$
  
  /**
   * Group 1 is the prefix and group 2 is the path, which cannot contain '}'; "{include:}" still
   * matches, with an empty path.
   */
  private static final String INCLUDE_PATTERN = "\\{(include:|edit:include:)([^\\}]*)\\}"; //$NON-NLS-1$
  
  private static final String EDIT_INCLUDE_PREFIX = "edit:include:"; //$NON-NLS-1$
  
  private static final Log LOG = LogFactory.getLog(TemplateParser.class);
  
  /**
   * theme replaces every {theme}, and {title} and {content} are removed from the segment text.
   * Widgets are read from the markup before that replacement.
   */
  public static Template parse(String content, String theme) throws Exception {
    
    Template template = new Template();
    
    // Use a string find to get the doctype
    int offset = content.indexOf("<!DOCTYPE"); //$NON-NLS-1$
    // Only the first "<!DOCTYPE" up to the next '>' is taken. It is cut from content, so neither
    // the segments nor the XML parse see it.
    if (offset != -1) {
      int end = content.indexOf(">", offset); //$NON-NLS-1$
      if (end != -1) {
        template.setDoctype(content.substring(offset, end + 1));
        content = content.substring(end + 1);
      }
    }
    
    // Process the title
    String processedContent = content.replace("{title}", "");
    
    // Process the content
    processedContent = processedContent.replace("{content}", "");
    
    // Process the theme
    processedContent = processedContent.replace("{theme}", theme);
    
    // Set all of the object stuff
    if (content.indexOf("xmlns:pho") != -1) { //$NON-NLS-1$
      // This parses content, not processedContent, so the placeholders are still in the markup
      // here; the page must be well-formed XML.
      Document document = XmlDocumentParser.parse(content);
      
      // Each element with a non-empty pho:widgetcontent becomes one widget, in document order.
      List elements = document.selectNodes("//*[@pho:widgetcontent!='']"); //$NON-NLS-1$
      Iterator i = elements.iterator();
      while (i.hasNext()) {
        Element element = (Element)i.next();
        String widgetcontent = element.attributeValue("widgetcontent"); //$NON-NLS-1$
        LOG.debug( Messages.getFormattedMessage( "TemplateParser.INFO_0003_FOUND_WIDGET", widgetcontent )); //$NON-NLS-1$
        
        String id = ""; //$NON-NLS-1$
        // Lower-case "id" wins over "ID"; with neither, the id stays empty.
        if (element.attributeValue("id") != null) { //$NON-NLS-1$
          id = element.attributeValue("id"); //$NON-NLS-1$
        } else if (element.attributeValue("ID") != null) { //$NON-NLS-1$
          id = element.attributeValue("ID"); //$NON-NLS-1$
        }
        LOG.debug( Messages.getFormattedMessage( "TemplateParser.INFO_0004_CONTAINER_ID", id )); //$NON-NLS-1$

        // Only the first element whose pho:widgetbox equals this widgetcontent is used.
        Element widgetbox = (Element)document.selectSingleNode("//*[@pho:widgetbox='" + widgetcontent + "']"); //$NON-NLS-1$ //$NON-NLS-2$
        String boxId = null;
        if (widgetbox != null) {
          
          if (widgetbox.attributeValue("id") != null) { //$NON-NLS-1$
            boxId = widgetbox.attributeValue("id"); //$NON-NLS-1$
          } else if (widgetbox.attributeValue("ID") != null) { //$NON-NLS-1$
            boxId = widgetbox.attributeValue("ID"); //$NON-NLS-1$
          }
          LOG.debug( Messages.getFormattedMessage( "TemplateParser.INFO_0012_BOX_ID", boxId )); //$NON-NLS-1$
        } else {
          LOG.debug( Messages.getFormattedMessage( "TemplateParser.INFO_0013_BOX_NOT_FOUND", id )); //$NON-NLS-1$
        }
        
        Element widgettitle = (Element)document.selectSingleNode("//*[@pho:widgettitle='" + widgetcontent + "']"); //$NON-NLS-1$ //$NON-NLS-2$
        String titleId = null;
        if (widgettitle != null) {
          
          if (widgettitle.attributeValue("id") != null) { //$NON-NLS-1$
            titleId = widgettitle.attributeValue("id"); //$NON-NLS-1$
          } else if (widgettitle.attributeValue("ID") != null) { //$NON-NLS-1$
            titleId = widgettitle.attributeValue("ID"); //$NON-NLS-1$
          }
          LOG.debug( Messages.getFormattedMessage( "TemplateParser.INFO_0005_TITLE_ID", titleId )); //$NON-NLS-1$
          
        } else {
          LOG.debug( Messages.getFormattedMessage( "TemplateParser.INFO_0006_TITLE_NOT_FOUND", id )); //$NON-NLS-1$
        }
        
        // Numbered widgets get a generated panel title id
        if (widgetcontent.startsWith("widget")) {
          // The text after "widget" must parse as an int, or parseInt throws and the whole parse
          // fails. "widget3" gives titleId "panel-title-Panel 3", replacing any pho:widgettitle
          // id; "widget0" keeps the found id.
          int widgetNumber = Integer.parseInt(widgetcontent.substring("widget".length()));
          if (widgetNumber > 0) {
            titleId = "panel-title-Panel " + widgetNumber;
          }
        }

        Widget tplWidget = new Widget();
        tplWidget.setId(id);
        tplWidget.setBoxId(boxId);
        tplWidget.setTitleId(titleId);
        tplWidget.setContentName(widgetcontent);
        template.addWidget(tplWidget);
      }
    }
    
    // split the processed content into segments
    splitSegments(processedContent, template);
    
    return template;
  }

  // break the content into segments at the insertion points 
  public static Template splitSegments(String content, Template template) {
    // The title
    int headStart = -1;
    int headEnd = -1;
    int titleStart = -1;
    int titleEnd = -1;
    // Markers are looked up in a lower-cased copy so that <HEAD> or <Title> also match; the
    // positions are then used on the original text.
    String lowerContent = content.toLowerCase();
    headStart = lowerContent.indexOf("<head>"); //$NON-NLS-1$
    headEnd = lowerContent.indexOf("</head>"); //$NON-NLS-1$
    titleStart = lowerContent.indexOf("<title>"); //$NON-NLS-1$
    titleEnd = lowerContent.indexOf("</title>"); //$NON-NLS-1$
    // The title is split out only when <title> and </title> both lie inside <head>...</head>, in
    // that order.
    if ((headStart == -1) || (headEnd == -1) || (titleStart == -1) || (titleEnd == -1) || (titleStart < headStart) || (titleStart > headEnd) || (titleEnd < headStart) || (titleEnd > headEnd) || (titleStart > titleEnd) ) {
      LOG.debug( Messages.getMessage( "TemplateParser.INFO_0008_TITLE_HELP" )); //$NON-NLS-1$
    } else {
      // separate title element from header
      String seg = content.substring(0, titleStart + "<title>".length()); //$NON-NLS-1$
      // The kept text ends with "<title>" and the rest resumes at "</title>", so the old title
      // text is dropped in favour of the TitleSegment.
      template.addSegment(new TextSegment(seg, template));
      template.addSegment(new TitleSegment(template));
      content = content.substring(titleEnd);
      LOG.debug( Messages.getMessage( "TemplateParser.INFO_0007_TITLE_FOUND" )); //$NON-NLS-1$
    }
    
    // Theme
    int pos = content.toLowerCase().indexOf(DASHBOARD_THEME_TAG);
    // The tags are sought in the order theme, plugin scripts, dashboard script, each only in the
    // text after the previous split. A tag placed earlier in the page than one before it in this
    // order stays plain text.
    if (pos != -1) {
      // The tag itself ends with "-->", so this finds its own end; for the theme tag, end = pos +
      // 26.
      int end = content.indexOf("-->", pos) + 3; //$NON-NLS-1$
      String seg = content.substring(0, pos);
      template.addSegment(new TextSegment(seg, template));
      template.addSegment(new ThemeSegment(template));
      content = content.substring(end);
      LOG.debug( Messages.getMessage( "TemplateParser.INFO_0009_THEME_INSERT" )); //$NON-NLS-1$
    } else {
      LOG.debug( Messages.getMessage( "TemplateParser.INFO_0010_NO_THEME_INSERT" )); //$NON-NLS-1$
    }
    
    // Plugin scripts
    pos = content.toLowerCase().indexOf(PLUGIN_SCRIPTS_TAG);
    if (pos != -1) {
      int end = content.indexOf("-->", pos) + 3; //$NON-NLS-1$
      String seg = content.substring(0, pos);
      template.addSegment(new TextSegment(seg, template));
      template.addSegment(new ScriptSegment(template, PLUGIN_SCRIPTS_TAG));
      content = content.substring(end);
    } else {
      LOG.debug( Messages.getMessage( "TemplateParser.INFO_0011_SCRIPT_INSERT" )); //$NON-NLS-1$
    }
    
    // Dashboard script
    pos = content.toLowerCase().indexOf(DASHBOARD_SCRIPT_TAG);
    if (pos != -1) {
      int end = content.indexOf("-->", pos) + 3; //$NON-NLS-1$
      String seg = content.substring(0, pos);
      template.addSegment(new TextSegment(seg, template));
      template.addSegment(new ScriptSegment(template, DASHBOARD_SCRIPT_TAG));
      content = content.substring(end);
    } else {
      LOG.debug( Messages.getMessage( "TemplateParser.INFO_0011_SCRIPT_INSERT" )); //$NON-NLS-1$
    }
    
    // Whatever follows the last insertion point becomes the final text segment, possibly empty.
    template.addSegment(new TextSegment(content, template));
    
    // Runs after the other splits, so include tags are found in every text segment they produced.
    splitIncludes(template);
    
    return template;
  }
  
  /*
   * Split off the include text segments and control flags.  Include segments
   * specify alternate content templates to include.
   */
  private static void splitIncludes(Template template) {
    
    Pattern includePattern = Pattern.compile(INCLUDE_PATTERN);
    List<TemplateSegment> segments = template.getSegments();
    
    // Process each segment 
    for (int i=0; i<segments.size(); i++) {
      // sIndex is where the replacement segments go; it moves forward with each tag found in this
      // segment.
      int sIndex = i;
      TemplateSegment segment = segments.get(i);
      
      // We only deal with text segments
      if (segment instanceof TextSegment) {
        String text = ((TextSegment)segment).getContent();
        
        Matcher m = includePattern.matcher(text);
        
        // Find the include tags...
        while (m.find()) {
          
          // We'll insert multiple segments and a tag if an include tag is found, so remove the parent text segment
          segments.remove(segment);

          // Get text before the tag
          String segText = text.substring(0, m.start());
          
          // Save the text after the tag for processing again
          String residual = text.substring(m.end());
          
          // Create a text segment containing the text prior to the tag
          TextSegment textSegment = new TextSegment(segText, template);
          
          // Create the include segment.
          // Group 1 holds the include prefix, which tells whether the include is editable,
          // and group 2 holds the include path (see INCLUDE_PATTERN)
          IncludeSegment include = new IncludeSegment(
              template,
              INCLUDE_TAG,
              m.group(2).trim(),
              m.group(1).equals(EDIT_INCLUDE_PREFIX));
          
          // Create a text segment containing the text after the tag so that any include tags in that text will be processed
          TextSegment residualSegment = new TextSegment(residual, template);
          
          // These three take the place of the removed segment. For example,
          // "a{include:x}b{edit:include: y }c" becomes "a", include x, "b", editable include "y",
          // "c".
          segments.add(sIndex++, textSegment);
          segments.add(sIndex++, include);
          segments.add(sIndex, residualSegment);
          
          // Update local variables so processing can continue
          text = residualSegment.getContent();
          m = includePattern.matcher(text);
          segment = residualSegment;
          
          // Bump the outer index to the next segment
          i += 2;
        }
      }
    }
  }
}
