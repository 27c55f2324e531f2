package electric.xml.io;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Strings;
import electric.util.log.Log;
import electric.util.path.Paths;
import electric.util.product.Product;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.mapping.MapFileLoader;
import electric.xml.io.mapping.MapFileParser;
import electric.xml.io.model.All;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  The Mappings contains the mappings between XML schemas and Java.
 */
public final class Mappings implements ILoaderConstants
{
  /**
   * This is a static variable containing the type factories that resolve
   * this XML namespace and this value must be consistent throughout.
   **/
  public static Namespaces    mappingNamespaces = null;
   
  private static final long          ERROR_EVENT = Log.getCode( "ERROR" );

  /**
   * The registered mappings.
   */
  private static Mapping[]  mappings = new Mapping[0];
  
  /**
   * The two uniq tables for the package to namespace and reverse mapping.
   */
  private static final Hashtable    namespaceToPackage = new Hashtable();
  private static final Hashtable    packageToNamespace = new Hashtable();
  
  
  /**
   * The parser and loader for mapping files.
   */
  private static final MapFileParser  mapFileParser = new MapFileParser();
  private static final MapFileLoader  mapFileLoader = new MapFileLoader();
  
  /**
   * Contains the paths of the installed mapping files.
   */
  private static final Vector   mapFilePaths  = new Vector();

  /**
   * This namespace doesn't exist by default but every namespace handled by
   * this class will start with this.
   */
  private static       String   namespacePrefix   = null;

  /**
   * The default package mapping for all namespaces without one.
   */
  private static String defaultPackage;
  
  /** is the system startup */
  private static boolean          started = false;

  
  /**
   * Runs startup when the class loads; exceptions are only printed, so the class still loads with
   * whatever mappings were read.
   */
  static
  {
    try
    {
      startup();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }

  
  /**
   * Called to start up the binding system.  Only the first call will start the
   * system up.  Subsequent calls will be ignored.
   */
  public static synchronized void startup() throws ParseException, IOException
  {
    if ( started )
      return;

    // started is set before any work, so a startup that fails part way is never retried by later
    // calls.
    started = true;
    
    Product.startup();
    
    namespacePrefix = SchemaProperties.getTmePackage();

    mappingNamespaces = new Namespaces( SchemaProperties.getDefaultSchema() );

    readMappings();
  }

  /**
   * Reset the name mappings.
   */
  public static synchronized void clear()
  {
    if ( Log.isLogging(MAPPING_EVENT) )
      Log.log( MAPPING_EVENT, "clearing cached mappings" );
    
    // started and mappingNamespaces are not reset, so startup() will not reload after clear();
    // readMappings must be called directly.
    namespaceToPackage.clear();
    packageToNamespace.clear();
    mapFilePaths.clear();
    defaultPackage = null;
    namespacePrefix   = SchemaProperties.getTmePackage();
    mappings      = new Mapping[0];
  }

  
  /**
   * Read and load the different paths that contain the mapping files.
   */
  public static void readMappings() throws ParseException, IOException, SchemaException
  {
    String  mapPaths = Context.application().getStringProperty( "electric.mappings" );
    if ( mapPaths != null )
    {
      readMappings(mapPaths);
    }
    else
    {
      // Without electric.mappings, the default map path is tried first and then the standard map
      // file. An error is thrown only when both give no mappings and no application path is known.
      readMappings(DEFAULT_MAPPATH);

      if ( mappings.length == 0 )
        readMappings(STANDARDMAP);
      
      if ( (mappings.length == 0) && (Paths.getAppPath() == null) )
      {
        String  msg = "unable to load standard mappings, make sure standard.map is available in mappath";
        if ( Log.isLogging(ERROR_EVENT) )
          Log.log( ERROR_EVENT, msg );
        
        throw new RuntimeException( msg );
      }
    }
  }


  /**
   * Simply read the mapping pass the set of mapping paths.
   */
  public static void readMappings( String path ) throws ParseException, IOException, SchemaException
  {
    mapFileLoader.loadMapFiles( path );
  }


  /**
   * Take a mapping and merge it with the default one.
   */
  public static void readMapping( Document document ) throws SchemaException
  {
    mapFileParser.parse( document );
  }


  /**
   * Read a mapping document..
   */
  public static void readMapping( String path, Document document ) throws SchemaException
  {
    // Paths are normalized and lowercased, so the same file named with different case or slashes
    // is loaded only once.
    path = Paths.normalizeSlashes(path).toLowerCase();
    if ( Log.isLogging(MAPPING_EVENT) )
      Log.log( MAPPING_EVENT, "parse mapping from " + path );
    
    if ( mapFilePaths.contains(path) )
    {
      if ( Log.isLogging(MAPPING_EVENT) )
        Log.log( MAPPING_EVENT, "skipping duplicate path " + path );
      return;
    }
    mapFilePaths.addElement(path);

    readMapping(document);
  }
  
  
  /**
   * Manually add a class and type name to the mapping.
   */
  public static void mapClass( Class clazz, Class type )
  {
    mapClass( clazz.getName(), type.getName() );
  }
  
  
  /**
   * Manually add a type to the java class mapping.
   */
  public static void mapClass( String javaName, String xmlName )
  {
    String  javaPackage = Strings.getJavaPackage(javaName);
    String  javaLocalName = Strings.getLocalJavaName(javaName);
    // A class with no package maps to namespacePrefix itself; otherwise to prefix + package + "/".
    if ( javaPackage == null )
      mapClass( javaName, namespacePrefix, javaLocalName, xmlName );
    else
      mapClass( javaName, namespacePrefix + javaPackage + "/", javaLocalName, xmlName );
  }
  
  
  /**
   * Manually add a type to the java class mapping.
   */
  public static void mapClass( Class clazz, String namespace, String name, Class type )
  {
    mapClass( clazz.getName(), namespace, name, type.getName() );
  }
  
  
  /**
   * Manually add a type to the java class mapping.
   */
  public static void mapClass( String clazz, String namespace, String name, String type )
  {
    mapClass( clazz, namespace, name, type, true );
  }
  
  
  /**
   * Manually add a type to the java class mapping.
   */
  public static void mapClass( String clazz, String namespace, String name, String type, boolean dominant )
  {
    addMapping( new Mapping( clazz, namespace, name, type, dominant ) );
  }
  
  
  /**
   * Add a mapping to the list.
   */
  public static synchronized void addMapping( Mapping mapping )
  {
    // A new array is made on every add, so readers keep using an unchanged array.
    mappings = (Mapping[])ArrayUtil.insertElement( mappings, mapping );
  }
  
  
  /**
   * Return a mapping.
   *
   * @param namespace the XML namespace of the package
   * @param name  the XML schema element name
   */
  public static synchronized Mapping getMapping( String namespace, String name )
  {
    // The first mapping matching both namespace and name is returned; a null namespace or name
    // throws NullPointerException.
    for ( int j=0; j<mappings.length; j++ )
    {
      if ( namespace.equals(mappings[j].getNamespace()) &&
           name.equals(mappings[j].getName()) )
      {
        return mappings[j];
      }
    }

    return null;
  }
  
  
  /**
   * Return a mapping.
   *
   * @param javaName the Java class name to map
   */
  public static synchronized Mapping getMapping( String javaName )
  {
    // A dominant match returns at once; otherwise the first non-dominant match is returned, or
    // null.
    Mapping   nonDominant = null; 
    for ( int j=0; j<mappings.length; j++ )
    {
      if ( javaName.equals(mappings[j].getJavaName()) )
      {
        // we prefer a dominant to a non dominant
        if ( mappings[j].isDominant() )
          return mappings[j];
        
        if ( nonDominant == null )
          nonDominant = mappings[j];
      }
    }

    return nonDominant;
  }


  /**
   * Add a Package mapping from an XML namespace to a Java package.
   */
  public static synchronized void mapPackage( String javaPackage, String namespace )
  {
    // Both tables are updated together so the two lookups stay inverses; a repeated key replaces
    // its earlier entry.
    namespaceToPackage.put( namespace, javaPackage );
    packageToNamespace.put( javaPackage, namespace );
  }
  
  public static void setDefaultPackage( String defaultPackage )
  {
    Mappings.defaultPackage = defaultPackage;
  }
  
  public static String getDefaultPackage()
  {
    return defaultPackage;
  }

  /**
   * Records the default package, if one is set, in a map document: a map:package element ahead of
   * the schemas for each schema's target namespace, so MapFileParser maps them to it again.
   */
  public static void writeDefaultPackage( Element mapRoot )
  {
    if ( defaultPackage == null )
      return;

    for ( Elements schemas = mapRoot.getElements( "schema" ); schemas.hasMoreElements(); )
    {
      Element packageElement = mapRoot.insertElement( mapRoot.getPrefix(), "package" );
      packageElement.setAttribute( "java", defaultPackage );
      packageElement.setAttribute( "namespace", schemas.next().getAttributeValue( "targetNamespace" ) );
    }
  }
  
  /**
   * Return the Java package mapped from the XML namespace specified.
   */
  public static synchronized String getPackage( String namespace )
  {
    String  javaPackage = (String)namespaceToPackage.get(namespace);
    if ( javaPackage != null )
      return javaPackage;
    
    // A default package wins over deriving the package from the namespace prefix.
    if ( defaultPackage != null )
      return defaultPackage;

    if ( namespace.equals(namespacePrefix) )
      return "";

    // Strips the prefix and the final character; with prefix "p/", namespace "p/com.foo/" gives
    // "com.foo".
    if ( namespace.startsWith(namespacePrefix) )
      return namespace.substring( namespacePrefix.length(), namespace.length() - 1 );

    return null;
  }
  
  public static void setNamespacePrefix( String namespace )
  {
    namespacePrefix = namespace;
  }
  
  public static String getNamespacePrefix()
  {
    return namespacePrefix;
  }
  
  /**
   * Return the XML namespace mapped from the Java package specified.
   */
  public static synchronized String getNamespace( String javaPackage )
  {
    if ( javaPackage == null )
      return namespacePrefix;
    
    String  namespace = (String)packageToNamespace.get(javaPackage);
    if ( namespace != null )
      return namespace;

    // Inverse of getPackage: package "com.foo" with prefix "p/" gives "p/com.foo/".
    return namespacePrefix + javaPackage + "/";
  }
  
  
  /**
   * Return the Java class name mapped from the XML namespace specified.
   */
  public static String getJavaName( String namespace, String name )
  {
    // The name is made a valid Java identifier before the package is added.
    name = Strings.asJavaName( name );

    String  javaPackage = getPackage( namespace );
    if ( javaPackage == null )
      return null;

    // An empty package, as for the bare prefix, means the class is in the default package.
    if ( javaPackage.equals("") )
      return name;

    return javaPackage + "." + name;
  }
  
  
  /**
   * Set whether fields should be mapped as elements by default.  By default all
   * public fields are mapped as elements.
   */
  public static void setDirectFieldAccess( boolean value )
  {
    All.setDirectFieldAccess( value );
  }
  
  
  /**
   * Return if fields should be mapped as elements by default.  By default all
   * public fields are mapped as elements.
   */
  public static boolean getDirectFieldAccess()
  {
    return All.getDirectFieldAccess();
  }
}
