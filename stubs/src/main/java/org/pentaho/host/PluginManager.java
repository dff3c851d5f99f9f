// Part of the host example: the plug-in manager, holding what the plug-in's plugin.xml declares:
// its id (the title attribute), lifecycle listener, content types, content generators (id, type,
// perspective, class) and static paths (URL -> folder of the plug-in); and the generators of other
// plug-ins that the host provides.
package org.pentaho.host;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.pentaho.platform.api.engine.IContentGenerator;
import org.pentaho.platform.api.engine.IPluginManager;

class PluginManager implements IPluginManager {

  record Generator( String id, String type, String perspective, String className ) {
  }

  private final String id;
  private final String listenerClass;
  private final ClassLoader classLoader;
  private final Set<String> contentTypes = new LinkedHashSet<>();
  private final List<Generator> generators = new ArrayList<>();
  private final Map<String, String> staticPaths = new LinkedHashMap<>();
  private final Map<String, String> otherGenerators = new LinkedHashMap<>();

  PluginManager( File folder, ClassLoader classLoader ) throws DocumentException {
    this.classLoader = classLoader;
    Document doc = new SAXReader().read( new File( folder, "plugin.xml" ) );
    Element root = doc.getRootElement();
    id = root.attributeValue( "title" );
    listenerClass = doc.valueOf( "/plugin/lifecycle-listener/@class" );
    for ( Object node : doc.selectNodes( "/plugin/content-types/content-type" ) ) {
      contentTypes.add( ( (Element) node ).attributeValue( "type" ) );
    }
    for ( Object node : doc.selectNodes( "/plugin/content-generator" ) ) {
      Element e = (Element) node;
      generators.add( new Generator( e.attributeValue( "id" ), e.attributeValue( "type" ),
          e.attributeValue( "perspective" ), e.attributeValue( "class" ) ) );
    }
    for ( Object node : doc.selectNodes( "/plugin/static-paths/static-path" ) ) {
      Element e = (Element) node;
      staticPaths.put( e.attributeValue( "url" ), e.attributeValue( "localFolder" ) );
    }
  }

  String getId() {
    return id;
  }

  String getListenerClass() {
    return listenerClass;
  }

  Map<String, String> getStaticPaths() {
    return staticPaths;
  }

  /** The generator with that id, or null. */
  Generator generator( String generatorId ) {
    return generators.stream().filter( g -> g.id().equals( generatorId ) ).findFirst().orElse( null );
  }

  /** The generator for that type and perspective, or null. */
  Generator generator( String type, String perspective ) {
    return generators.stream().filter( g -> g.type().equals( type ) && g.perspective().equals( perspective ) )
        .findFirst().orElse( null );
  }

  /** A content generator of another plug-in, for getContentGenerator(type, perspective) alone. */
  void addOtherGenerator( String type, String perspective, String className ) {
    otherGenerators.put( type + "/" + perspective, className );
  }

  /** A new instance of the named class (a content generator or the lifecycle listener). */
  Object newInstance( String className ) throws ReflectiveOperationException {
    return Class.forName( className ).getDeclaredConstructor().newInstance();
  }

  @Override
  public Set<String> getContentTypes() {
    return contentTypes;
  }

  @Override
  public String getPluginIdForType( String type ) {
    boolean served = contentTypes.contains( type ) || generators.stream().anyMatch( g -> g.type().equals( type ) );
    return served ? id : null;
  }

  @Override
  public ClassLoader getClassLoader( String pluginId ) {
    return id.equals( pluginId ) ? classLoader : null;
  }

  @Override
  public IContentGenerator getContentGenerator( String type, String perspective ) {
    Generator generator = generator( type, perspective );
    String className = generator != null ? generator.className() : otherGenerators.get( type + "/" + perspective );
    if ( className == null ) {
      throw new IllegalArgumentException( "No content generator for type " + type + ", perspective " + perspective );
    }
    try {
      return (IContentGenerator) newInstance( className );
    } catch ( ReflectiveOperationException e ) {
      throw new IllegalStateException( "Cannot create " + className, e );
    }
  }
}
