/*
 * Reads the root of a configuration document and pushes its settings into static, process-wide
 * switches of the XML and Java mapping layers: XPath factory and caching, XSD schema list,
 * encodings, mapping flags and the literal writer. configure first copies selected system
 * properties into the application context, then runs each configure step in a fixed order, and
 * ends by loading a set of library classes and recording them in the application context. Every
 * configure step only reads the document and calls static setters, so calling configure again
 * writes over earlier settings. Version getters expose the constants bundled into PRODUCTINFO.
 */
package electric.xml.config;

import electric.util.Context;
import electric.util.ContextUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.encoding.Encodings;
import electric.util.log.ILogger;
import electric.util.log.Log;
import electric.util.log.WriterLogger;
import electric.util.product.IProductConfig;
import electric.util.product.ProductInfo;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.IXPathFactory;
import electric.xml.XPath;
import electric.xml.io.Namespaces;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.model.All;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.serialize.SerializeTypeFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public final class EXMLPlus implements IProductConfig
{
  /** the code associated with error events logged to the ERROR category */
  private static final long ERROR_EVENT = Log.getCode("ERROR");

  protected static final String   PRODUCTNAME     = "Electric XML+";
  private static final int        PRODUCTID       = 3;
  
  private static final int    MAJOR_VERSION = 6;
  private static final int    MINOR_VERSION = 0;
  private static final int    PATCH_VERSION = 3;
  /**
   * Built once from the name, id and the three version parts, so getProductInfo always hands out
   * this same instance.
   */
  private static final ProductInfo  PRODUCTINFO   = new ProductInfo(PRODUCTNAME, PRODUCTID, MAJOR_VERSION, MINOR_VERSION, PATCH_VERSION);

  /**
   * Each row holds two property names, the same name twice here, and the rows are handed together
   * to ContextUtil.copySystemProperties.
   */
  private static final String[][] systemProps  = { { "electric.home",             "electric.home" },
                                                   { "electric.mappings",         "electric.mappings" } };


  /**
   * Configures the XML+ product from the root of the given configuration
   * document.
   *
   * @param conf        configuration document
   * @param appName     the name of this application
   * @param serverFlag  true if this is a server application
   */
  public void configure( Document conf, String appName, boolean serverFlag ) throws Throwable
  {
    Element  config = conf.getRoot();

    // Runs before the other steps so that electric.home and electric.mappings are in the
    // application context first; Mappings.readMappings reads electric.mappings from that context.
    EXMLPlus.copySystemProperties();
    configureXPathFactory( config );
    configureXSDSchemas( config );
    configureXMLEncodings( config );
    configureXMLJavaMapping( config );
    configureLiteral( config );

    // Runs after all settings are applied.
    cacheClasses();
  }

  
  public ProductInfo getProductInfo()
  {
    return PRODUCTINFO;
  }
  

  /**
   * Return any extra information after the version number
   */
  public String getExtraDescription()
  {
    // A null result means no extra text follows the version number.
    return null;
  }


  /**
   * Configure the logging from the conf.xml
   */
  private void configureLogging( Element config )
  {
    ILogger logger = Log.getLogger( "default" );

    String  prop = Context.application().getStringProperty( "electric.logging" );
    if ( prop != null )
    {
      StringTokenizer st = new StringTokenizer( prop, ", \t" );
      while ( st.hasMoreTokens() )
        Log.startLogging( st.nextToken() );
    }
    else
    {
      Elements categories = config.getElements( "log" );
      while ( categories.hasMoreElements() )
      {
        Element   category = categories.next();
        Log.startLogging( category.getString() );
      }
    }

    if ( logger instanceof WriterLogger )
    {
      if ( config.hasElement( "logDateTime" ) && config.getBoolean( "logDateTime" ) )
      {
        String  dateTimeFormat = config.getString( "logDateTimeFormat" );
        ((WriterLogger)logger).logDateTime( dateTimeFormat );
      }

      if ( config.hasElement( "logThreadName" ) && config.getBoolean( "logThreadName" ) )
          ((WriterLogger)logger).logThreadName( true );

      if ( config.hasElement( "logToFile" ) )
      {
        String  fileName = config.getString("logToFile");
        try
        {
          ((WriterLogger)logger).setWriter( new FileWriter(fileName) );
        }
        catch ( IOException ioe )
        {
          if ( Log.isLogging(ERROR_EVENT) )
            Log.log( ERROR_EVENT, "unable to redirect logging to a file " + ioe.toString() );
        }
      }
    }
  }

  
  /**
   * Configure the XPath processor.
   */
  private void configureXPathFactory( Element config )
  {
    // When xpathFactory is absent the method returns at once, and that early return also skips the
    // cacheXPathsByDefault setting further down.
    String  factoryName = config.getString( "xpathFactory" );
    if ( factoryName == null )
      return;

    try
    {
      // The named class is loaded through ClassLoaders and must have a no-argument constructor and
      // implement IXPathFactory; any failure, including a wrong type, is only logged and the
      // current factory stays in place.
      XPath.setFactory( (IXPathFactory)ClassLoaders.loadClass(factoryName).newInstance() );
    }
    catch ( Exception e )
    {
      if ( Log.isLogging(ERROR_EVENT) )
        Log.log( ERROR_EVENT, "could not load XPath Factory " + e.toString() );
    }

    try
    {
      // Any exception thrown while reading or applying the flag is discarded, so XPath caching
      // keeps its previous setting.
      XPath.setCacheByDefault( config.getBoolean("cacheXPathsByDefault") );
    }
    catch ( Exception e )
    {
    }
  }


  /**
   * Configure the default XSD schemas.
   */
  private void configureXSDSchemas( Element config )
  {
    Elements  schemas = config.getElements( "xsdSchema" );
    if ( schemas.hasMoreElements() )
    {
      // The array is sized from schemas.size(), and next() is then called exactly that many times,
      // so the list keeps the xsdSchema elements in document order; with no xsdSchema elements the
      // schema list is left untouched.
      String[]  xsds = new String[ schemas.size() ];
      for ( int i=0; i<xsds.length; i++ )
        xsds[i] = schemas.next().getString();

      SchemaProperties.setXSDS( xsds );
    }

    String  defaultSchema = config.getString( "defaultXsdSchema" );
    // Called whether or not defaultXsdSchema is present, so each configure pass replaces the
    // default schema with whatever was read here.
    SchemaProperties.setDefaultSchema( defaultSchema );
  }


  /**
   * Configure any literal syntax param.
   */
  private void configureLiteral( Element config )
  {
    if ( config.hasElement( "writeTypesForLiteral" ) )
    {
      // Only set when the element exists, so LiteralWriter keeps its own default otherwise.
      boolean  writeTypes = config.getBoolean( "writeTypesForLiteral" );
      LiteralWriter.setWriteTypes( writeTypes );
    }
  }


  /**
   * Copy properties from system properties into the application.
   */
  static private void copySystemProperties()
  {
    ContextUtil.copySystemProperties( systemProps, Context.application() );
  }


  /**
   * Configure XML encodings.
   */
  private void configureXMLEncodings( Element config )
  {
    Elements  encodings = config.getElements( "suggestedEncoding" );

    // With no suggestedEncoding elements this is an empty array, which is still passed on to
    // Encodings.
    String[]  suggested = new String[ encodings.size() ];
    for ( int i=0; i<suggested.length; i++ )
    {
      Element   encoding = encodings.next();
      suggested[i] = encoding.getString();
    }

    // The returned array lists the suggested encodings that could not be set up; they are only
    // reported under the COMMENT log category and do not stop configuration.
    String[]  failed = Encodings.initSuggestedEncodings( suggested );
    if ( Log.isLogging( "COMMENT" ) )
    {
      for ( int i=0; i<failed.length; i++ )
        Log.log( "COMMENT", "encoding " + failed[i] + " not supported on this machine." );
    }

    Elements  encodingMappings = config.getElements( "encodingMapping" );
    while ( encodingMappings.hasMoreElements() )
    {
      Element   encodingMapping = encodingMappings.next();
      // Each encodingMapping element carries a java child and an xml child, and the pair is
      // registered in both directions, for example xml "UTF-8" with java "UTF8".
      String    javaName = encodingMapping.getString( "java" );
      String    xmlName = encodingMapping.getString( "xml" );
      
      Encodings.addBidirectionalEncoding( xmlName, javaName );
    }
  }

  
  /**
   * Configure the params for XML to Java mapping.
   */
  private void configureXMLJavaMapping( Element config )
  {
    // Each flag below is applied only when its element is present, so missing elements leave the
    // current static setting unchanged.
    if ( config.hasElement("directFieldAccess") )
      All.setDirectFieldAccess( config.getBoolean("directFieldAccess") );
    
    if ( config.hasElement("propertySuppression") )
      All.setPropertySuppression( config.getBoolean("propertySuppression") );

    Elements    typeFactories = config.getElements( "typeFactory" );
    // Every typeFactory element names one factory, and they are registered one by one in document
    // order.
    while ( typeFactories.hasMoreElements() )
    {
      Element   typeFactory = typeFactories.next();
      String   factoryName = typeFactory.getString();

      Namespaces.addTypeFactory( factoryName );
    }

    if ( config.hasElement("useJavaSerializationByDefault") )
      SerializeTypeFactory.setUseJavaSerialization( config.getBoolean("useJavaSerializationByDefault") );

    if ( config.hasElement("namespacePrefix") )
      SchemaProperties.setNamespaces( config.getString("namespacePrefix") );

    if ( config.hasElement("anonymousSuffix") )
      SchemaEntry.setAnonymousSuffix( config.getString("anonymousSuffix") );
  }

  /**
   * Filled lazily by cacheClasses and shared by all instances, so each class is loaded at most
   * once per class loader.
   */
  private static Class    mappingsClass,
                          xPathClass,
                          literalWriterClass,
                          sequenceClass,
                          namespacesClass,
                          serializeTypeFactoryClass,
                          schemaPropertiesClass,
                          schemaElementClass,
                          encodingsClass;
                          
  
  private void cacheClasses()
  {
    // Each class is loaded only if its field is still null, but the addProperty call after it runs
    // on every call, so a repeated configure adds the cached Class to the "classes" property
    // again.
    if ( mappingsClass == null )
      mappingsClass = classForName( "electric.xml.io.Mappings" );
    Context.application().addProperty( "classes", mappingsClass );
    
    if ( xPathClass == null )
      xPathClass = classForName( "electric.xml.XPath" );
    Context.application().addProperty( "classes", xPathClass );
    
    if ( literalWriterClass == null )
      literalWriterClass = classForName( "electric.xml.io.literal.LiteralWriter" );
    Context.application().addProperty( "classes", literalWriterClass );
    
    if ( sequenceClass == null )
      sequenceClass = classForName( "electric.xml.io.model.Sequence" );
    Context.application().addProperty( "classes", sequenceClass );
    
    if ( namespacesClass == null )
      namespacesClass = classForName( "electric.xml.io.Namespaces" );
    Context.application().addProperty( "classes", namespacesClass );
    
    if ( serializeTypeFactoryClass == null )
      serializeTypeFactoryClass = classForName( "electric.xml.io.serialize.SerializeTypeFactory" );
    Context.application().addProperty( "classes", serializeTypeFactoryClass );
    
    if ( schemaPropertiesClass == null )
      schemaPropertiesClass = classForName( "electric.xml.io.schema.SchemaProperties" );
    Context.application().addProperty( "classes", schemaPropertiesClass );
    
    if ( schemaElementClass == null )
      schemaElementClass = classForName( "electric.xml.io.schema.SchemaElement" );
    Context.application().addProperty( "classes", schemaElementClass );
    
    if ( encodingsClass == null )
      encodingsClass = classForName( "electric.util.encoding.Encodings" );
    Context.application().addProperty( "classes", encodingsClass );
  }
  
  
  /**
   * Return the major version.
   */
  public static int getMajorVersion()
  {
    return MAJOR_VERSION;
  }

  
  /**
   * Return the minor version.
   */
  public static int getMinorVersion()
  {
    return MINOR_VERSION;
  }

  
  /**
   * Return the patch version.
   */
  public static int getPatchVersion()
  {
    return PATCH_VERSION;
  }

  
  /**
   * A wrapper for Class.forName that turns a missing class into a
   * NoClassDefFoundError.
   */
  static Class classForName( String name )
  {
    try
    {
      // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so
      // cacheClasses needs no throws clause and a missing class ends configure with an error.
      return Class.forName(name);
    }
    catch ( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
