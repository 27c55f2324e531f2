/*
 * Holds the settings of one web-service descriptor and moves them between XML and public fields.
 * Reading removes each known child of the root element and keeps whatever remains as extensibility
 * elements; getDocument writes the instantiator, the fields and those extensibility elements back
 * into a new "service" document. The service object and Context are produced lazily: the first
 * getObject or getContext call, unless setServiceEnvironment came first, runs every registered
 * IInitializer against this descriptor. The initializer list is static and shared by all
 * descriptors, starting with the Constructor initializer and growing through addInitializer.
 */
package electric.application.service;

import electric.application.service.initializer.Constructor;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Strings;
import electric.util.constructor.Factory;
import electric.util.constructor.IInstantiator;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;

public class ServiceDescriptor
{
  /**
   * Run in array order by setServiceEnvironment; the shown code only appends to it.
   */
  private static IInitializer[] handlers = new IInitializer[] { new Constructor() };
  
  private static final long ERROR_EVENT = Log.getCode("ERROR");
  
  transient Context context = new Context();
  transient Object serviceObject = null;
  /**
   * Set before the initializers run, so a failing initializer still counts as having set the
   * environment and later getObject or getContext calls do not run them again.
   */
  private transient boolean serviceEnvironmentSet = false;

  public String activation;
  public String dataDirectory;
  public String description;
  public String endpoint;
  public String namespace;
  public String soapAction;
  public String style;
  public String targetNamespace;
  public String[] xmlInclude = new String[ 0 ];
  public String[] inboundSoapRequestInterceptor = new String[ 0 ];
  public String[] outboundSoapResponseInterceptor = new String[ 0 ];
  public String[] intf = new String[ 0 ];

  public Element[] dataHandler = new Element[ 0 ];
  public boolean publish;
  public IInstantiator instantiator;
  public Element[] extensibilityElements = new Element[ 0 ];

  public ServiceDescriptor()
  {
  }

  public ServiceDescriptor( Document serviceDescriptor ) throws ParseException
  {
    // Parsing removes the recognized children from the root of the new Document built here.
    readDescriptor( new Document( serviceDescriptor ) );
  }

  public ServiceDescriptor( String implementation, String[] intf, String factoryMethod, String[] xmlIncludes )
  {
    // A null factory method selects a constructor-based instantiator; otherwise a Factory is built
    // from the implementation, the method name and the includes.
    if ( factoryMethod == null )
	{
	  instantiator = new electric.util.constructor.Constructor( implementation, xmlIncludes );
	} else
	{
	  instantiator = new Factory( implementation, factoryMethod, xmlIncludes );
	}
	
	// publish is not assigned here and stays false, so a document written from a descriptor made
	// this way contains publish false.
	this.intf = intf;
  }

  public ServiceDescriptor( File serviceDescriptor ) throws ParseException
  {
    readDescriptor( serviceDescriptor );
  }
  
  public boolean isFactory()
  {
	return instantiator instanceof Factory;
  }

  public void setContext( Context context )
  {
    this.context = context;
  }

  public Context getContext() throws Throwable
  {
    //--- initialize context and service object
    if ( !serviceEnvironmentSet )
    {
      setServiceEnvironment( null );
    }
    
    return context;
  }

  public Document getDocument()
  {
    Document doc = new Document();
    Element root = doc.addElement( "service" );
    
    writeDefaults( root );
    
    for ( int i=0; i<extensibilityElements.length; i++ )
    {
	  root.addElement( extensibilityElements[ i ] );
	}
	
    return doc;
  }

  public Element[] getExtensibilityElements()
  {
    return extensibilityElements;
  }

  /**
   * Returns the first element whose name matches, or null when none does.
   */
  public Element getExtensibilityElement( String name )
  {
    for ( int i=0; i<extensibilityElements.length; i++ )
    {
      if ( extensibilityElements[ i ].getName().equals( name ) )
      {
        return extensibilityElements[ i ];
      }
    }
    
    return null;
  }

  public Element[] getExtensibilityElements( String name )
  {
    Element[] elements = new Element[ 0 ];
    
    for ( int i=0; i<extensibilityElements.length; i++ )
    {
      if ( extensibilityElements[ i ].getName().equals( name ) )
      {
        elements = (Element[])ArrayUtil.addElement( elements, extensibilityElements[ i ] );
      }
    }
    
    return elements;
  }

  public void addExtensibilityElement( Element element )
  {
    extensibilityElements = (Element[])ArrayUtil.addElement( extensibilityElements, element );
  }

  private void readDescriptor( File serviceDesc ) throws ParseException
  {
    readDescriptor( new Document( serviceDesc ) );
  }

  private void readDescriptor( Document serviceDesc ) throws ParseException
  {
    setDefaults( serviceDesc.getRoot() );
  }
  
  public static File create( String implementationClass, String[] interfaces, String factoryMethod, String dir, String publishPath ) throws IOException
  {
    ServiceDescriptor descriptor = new ServiceDescriptor( implementationClass, interfaces, factoryMethod, new String[0] );
    
    return save( dir, descriptor.getDocument(), publishPath );
  }
  
  public static File save( String baseDir, Document descriptor, String publishPath ) throws IOException
  {
    // The extension check ignores case: "orders" becomes "orders.xml" while "orders.XML" is kept
    // as is; missing parent directories are then created before writing.
    if ( !publishPath.toLowerCase().endsWith( ".xml" ) )
    {
      publishPath += ".xml";
    }
    File file = new File( baseDir, publishPath );
    (new File( file.getParent() )).mkdirs(); 
    descriptor.write( file );
    
    return file;
  }

  public void setServiceEnvironment( ClassLoader classLoader ) throws Throwable
  {
    serviceEnvironmentSet = true;
    
	// Each initializer receives this descriptor and the loader; a Throwable from one propagates
	// and skips those after it.
	for ( int i=0; i<handlers.length; i++ )
	{
	  handlers[ i ].create( this, classLoader );
	}
  }

  /** creates a new instance of the service implementation
   * for example, this could be created from a class with a default constructor
   */
  public Object getObject() throws Throwable
  {
    //--- is serviceObject alredy initialized
    if ( !serviceEnvironmentSet )
    {
      setServiceEnvironment( null );
    }

    return serviceObject;
  }

  public void setObject( Object object )
  {
    serviceObject = object;
  }

  public static void addInitializer( IInitializer initializer )
  {
    // Appending affects every descriptor whose environment is set afterwards, since the array is
    // static.
    handlers = (IInitializer[])ArrayUtil.addElement( handlers, initializer );
  }

  private void setDefaults( Element root )
  {
    // Each removeElement takes the child out of root, which is what lets the loop at the end treat
    // everything left as an extensibility element; a newly recognized tag must be removed here or
    // it is also kept as an extension.
    Element ele = root.removeElement( "activation" );
    activation = ele == null ? null : ele.getString();

    ele = root.removeElement( "dataDirectory" );
    dataDirectory = ele == null ? null : ele.getString();

    ele = root.removeElement( "description" );
    // A missing description defaults to "No Description"; other missing single values stay null.
    description = ele == null ? "No Description" : ele.getString();

    dataHandler = getValues( "dataHandler", root );

    ele = root.removeElement( "endpoint" );
    endpoint = ele == null ? null : ele.getString();

    inboundSoapRequestInterceptor = getStringValues( "inboundSoapRequestInterceptor", root );

    // Repeated elements are collected in document order, and getStringValues drops empty or null
    // texts.
    intf = getStringValues( "interface", root );

    outboundSoapResponseInterceptor = getStringValues( "outboundSoapResponseInterceptor", root );

    ele = root.removeElement( "namespace" );
    namespace = ele == null ? null : ele.getString();

    ele = root.removeElement( "publish" );
    // An absent publish element means the service is published.
    publish = ele == null ? true : Strings.getBoolean( ele.getString(), true );

    ele = root.removeElement( "soapAction" );
    soapAction = ele == null ? null : ele.getString();

    ele = root.removeElement( "style" );
    style = ele == null ? null : ele.getString();

    ele = root.removeElement( "targetNamespace" );
    targetNamespace = ele == null ? null : ele.getString();
    
    xmlInclude = getStringValues( "xmlInclude", root );
    
    ele = root.removeElement( "constructor" );
    
    // A constructor element takes priority; otherwise the factory element, or null when that is
    // absent too, is passed to Factory.
    if ( ele != null )
    {
      instantiator = new electric.util.constructor.Constructor( ele );
    } else
    {
      ele = root.removeElement( "factory" );
      instantiator = new Factory( ele );
    }

    //--- keep any remaining elements as extensibility elements
    for ( Elements elements=root.getElements(); elements.hasMoreElements(); )
    {
      addExtensibilityElement( elements.next() );
    }
  }
  
  private void writeDefaults( Element root )
  {
    // Instantiator output comes first, then single values only when non-null, then repeated
    // values, and the dataHandler elements last.
    instantiator.writeDescriptor( root );

    writeElement( root, "activation", activation );
    writeElement( root, "dataDirectory", dataDirectory );
    writeElement( root, "description", description );
    writeElement( root, "endpoint", endpoint );
    writeElement( root, "namespace", namespace );
    // publish is always written, as "true" or "false", whereas the other single values are skipped
    // when null.
    writeElement( root, "publish", publish + "" );
    writeElement( root, "soapAction", soapAction );
    writeElement( root, "style", style );
    writeElement( root, "targetNamespace", targetNamespace );    
    writeElements( root, "xmlInclude", xmlInclude );
    writeElements( root, "outboundSoapResponseInterceptor", outboundSoapResponseInterceptor );
    writeElements( root, "inboundSoapRequestInterceptor", inboundSoapRequestInterceptor );
    writeElements( root, "interface", intf );
    
    if ( dataHandler != null )
	{
      for ( int i=0; i<dataHandler.length; i++ )
      {
        root.addElement( dataHandler[ i ] );
      }
	}
  }

  private void writeElement( Element root, String name, String value )
  {
    if ( value != null )
	{
	  root.addElement( name ).setText( value );
	}
  }

  private void writeElements( Element root, String name, String[] values )
  {
	if ( values != null )
	{
	  for ( int i=0; i<values.length; i++ )
	  {
		root.addElement( name ).setText( values[ i ] );
	  }
	}
  }

  private Element[] getValues( String name, Element ele )
  {
    Elements elements = ele.removeElements( name );
    Element[] values = new Element[ 0 ];

    while ( elements.hasMoreElements() )
    {
      values = (Element[])ArrayUtil.addElement( values, elements.next() );
    }

    return values;
  }

  private String[] getStringValues( String name, Element ele )
  {
    Elements elements = ele.removeElements( name );
    String[] values = new String[ 0 ];

    while ( elements.hasMoreElements() )
    {
      // Example: interface children with texts "A", "" and "B" yield the array ["A", "B"].
      String value = elements.next().getString();
      
      if ( value != null && !value.equals("") )
      {
        values = (String[])ArrayUtil.addElement( values, value );
      }
    }

    return values;
  }
}
