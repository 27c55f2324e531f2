/*
 * Models a WSDL definition that is either parsed from an XML document or generated from Java
 * methods and interfaces. Every parsed or generated item (schema types, elements, messages, port
 * types, bindings, services) goes into a single Namespaces registry, and all lookups and output go
 * through it. Parsing resolves imports first, recursing into imported definitions or schemas, then
 * registers types, messages, port types, bindings and services in that order. Generation collects
 * the Types reachable from method signatures, registers a service, then asks each configured
 * protocol's factory to add ports. Static tables map protocol names to factories, and getDocument
 * serializes the registry once and caches the result.
 */
package electric.wsdl;

import electric.holder.Holders;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.IQNamed;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.loader.ResourceLoaders;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.util.reflect.Reflect;
import electric.xml.Attribute;
import electric.xml.Attributes;
import electric.xml.Comment;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.ParseException;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.model.IModel;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  * this class represents a Web Services Definition Language (WSDL) definition
  * this class also builds WSDL defintions programatically, from
  * java.lang.reflect.Methods.
  * 
  */


public final class WSDL implements IWSDLConstants
{
	/**
	 * Log code for exception events; the logging below happens only when this code is enabled.
	 */
	private final static long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );
	
	/**
	 * Maps a protocol name to the IWSDLFactory registered for it; newBinding and newPort try every
	 * entry, while the generating constructors look up only the names listed in protocols.
	 */
	private final static Hashtable  protocolToFactory = new Hashtable();
	
	/**
	 * Fallback used when no registered factory produces a binding or port; it always builds the
	 * generic Binding or Port.
	 */
	private final static WSDLFactory defaultFactory = new WSDLFactory();
	
	/**
	 * Protocols whose factories add ports when a definition is generated from Java; addProtocol
	 * keeps it free of duplicates, while setProtocols replaces it as given.
	 */
	private static String[] protocols = new String[0];
	
	private String path;			//path to this WSDL definition
	private String name;
	private String targetNamespace;
	private Namespaces namespaces;
	/**
	 * Cached serialized form built lazily by getDocument; the parsing constructors leave it null,
	 * so the first getDocument call always builds output from the registry.
	 */
	private Document document;
	/**
	 * UDDI tModel id, null until setTModel is called; nothing in parsing or output reads it.
	 */
	private String tModel;

	
	static{
		// Runs product startup once, when the class is first loaded, before any constructor or
		// static method here runs.
		Product.startup();
	}
	
	
	public static void startup()
	{
		// Adds only the protocol name; a factory for it must be registered with addFactory before
		// a generating constructor runs, since getFactory returns null for an unknown name.
		addProtocol( "soap" );
	}
	

		
	/**
	  * create a new WSDL defintion, from an xml formatted document
	  * 
	  * @param path the path of the WSDL document
	  * @param context any context in which additional relevant documents can be found
	  * @param classes any application specific information relevant to this document.
	  *                this carries the class files which comprise the operations 
	  */
	public WSDL( String path, Context context, Class[] classes )
		throws IOException, ParseException, ClassNotFoundException, WSDLException
	{
		// Loads the resource at path through the context and parses it, then hands off to the
		// document constructor with the same path so relative imports resolve against it.
		this( path, context, new Document( ResourceLoaders.loadResource( path, context )), classes);
	}
	
	
	/**
	  * create a new WSDL defintion, from an xml formatted document
	  * 
	  * @param path the path of the WSDL document, used to resolve relative imports
	  * @param context any context in which additional relevant documents can be found
	  * @param document the WSDL document
	  * @param classes any application specific information relevant to this document. this can be null
	  *                this carries the class files which comprise the operations 
	  */
	public WSDL( String path, Context context, Document document, Class[] classes )
		throws ParseException, IOException, ClassNotFoundException, WSDLException
	{	

		this.path = path;
				
		Element wsdl = document.getRoot();
		
		name = wsdl.getAttributeValue( "name" );
		
		targetNamespace = wsdl.getAttributeValue( "targetNamespace" );
				
		// Checked before any parsing, so a definition without a targetNamespace fails at once;
		// unqualified lookups in getNamed depend on this value.
		if ( targetNamespace == null )
			throw new WSDLException( "missing targetNamespace" );
		
		// The schema version detected from the root selects the Namespaces instance, which must
		// exist before parseWSDL registers anything.
		namespaces = new Namespaces( getVersion( wsdl ) );
					
		parseWSDL( path, wsdl, context );
	}
		
	/**
	  * creates a wsdl definition from previously loaded Class definitions 
	  * 
	  * @param name the name of the wsdl which is used to identify the service (i.e. LocalName-->name.wsdl)
	  * @param targetNamespace the clients namespace
	  * @param xurls the endpoints the destination
	  * @param serviceName a name for this service
	  * @param context context in which the class files were loaded
	  * @param methods the methods which comprise the service
	  */
	public WSDL( String name, String targetNamespace, XURL[] xurls, String serviceName, Context context, Method[] methods )
    	throws WSDLException, SchemaException
    {
		this.name = name;
		this.targetNamespace = targetNamespace;
		// Generated definitions use the default schema version, since there is no document to
		// detect one from.
		namespaces = new Namespaces( SchemaProperties.getDefaultSchema() );
		
		// Must run before the factories add ports, since it sets path and registers the service
		// they attach to; with no endpoints it returns null and path stays unset.
		Service service = getService( xurls, serviceName );

		// Registers the Types of every parameter and return type, plus any classes named by
		// xmlInclude context properties, before ports are built.
		addDependencies( methods, context );
		// Each configured protocol adds its ports for the whole method set, all under the
		// definition's own name.
		for (int i=0; i<protocols.length; i++)
			getFactory( protocols[ i ] ).addPorts( this, service, name, methods, xurls, context );
	}
	

	/**
	  * creates a wsdl definition from previously loaded Class definitions 
	  * 
	  * @param targetNamespace client namespace
	  * @param xurls the source
	  * @param serviceName a name for this service
	  * @param context context in which the class files were loaded
	  * @param implementation a single class declaring the service for all Bindings
	  * @param interfaces interfaces which comprise the service.
	  */
	public WSDL( String name, String targetNamespace, XURL[] xurls, String serviceName, Context context, Class implementation, Class[] interfaces )
		throws WSDLException, SchemaException
	{		
		this.name = name;
		this.targetNamespace = targetNamespace;
		namespaces = new Namespaces( SchemaProperties.getDefaultSchema() );
		
		Service service = getService( xurls, serviceName );
		
		Method[] methods = null;
		// Collected once so that each interface below can pick out the methods the implementation
		// provides for it.
		if ( implementation != null )
			methods = implementation.getMethods();
			
		/* if implementation, only include interfaces implemented by implementation */
		if ( implementation != null )
			interfaces = Reflect.filter( Reflect.getInterfaces( implementation ), interfaces );

		for (int i=0; i<interfaces.length; i++)
		{
			Object delegate = null;
			Method[] methodsImplementedBy;
			
			// With an implementation, only those of its public methods that implement this
			// interface are used; otherwise the interface's own methods are taken.
			if ( implementation != null )
				methodsImplementedBy = Reflect.getMethodsImplementedBy( methods, new Class[]{interfaces[ i ]} );
			else 
				methodsImplementedBy = interfaces[ i ].getMethods();
				
			// Each call starts a fresh visited table, so types shared between interfaces are
			// walked again for every interface.
			addDependencies( methodsImplementedBy, context );
				
			// One port set per interface and protocol, named from the interface's class name
			// through Strings.getLocalJavaName.
			for (int j=0; j<protocols.length; j++)
				getFactory( protocols[ j ] ).addPorts( this, service, Strings.getLocalJavaName( interfaces[ i ].getName() ), 
														methodsImplementedBy, 
														xurls, 
														context);
		}
	}


	private Service getService( XURL[] xurls, String serviceName )
	{
		// An empty endpoint list means no service item and no path.
		if ( xurls.length == 0 )
			return null;
			
		// The first endpoint doubles as the WSDL location: an endpoint string E gives the path
		// E.wsdl.
		path = xurls[ 0 ].toString() + ".wsdl";
		Service service = new Service( this, targetNamespace, serviceName );
		// Registered right away, so later lookups by name and the getDocument output include it.
		namespaces.addItem( service );

		return service;
	}
	

	/**
	 * Finds the schema namespace the definition uses. It first looks for a schema element under
	 * types for each xsds entry, in getXSDS order. It then looks for a root attribute whose value
	 * equals one of those namespaces, and otherwise returns the default schema.
	 */
	public String getVersion( Element wsdl )
	{		
		Parent types = wsdl.getElement( "types" );
		String[] xsds = SchemaProperties.getXSDS();

		if ( types != null )
			for (int i=0; i<xsds.length; i++)
				if ( types.getElements( xsds[ i ], "schema" ).hasMoreElements() )
					return xsds[ i ];
		
		// Reached when there is no types element or none of its schemas is in a known schema
		// namespace.
		Attributes atts = wsdl.getAttributeObjects();
		while ( atts.hasMoreElements() )
		{
			Attribute attribute = atts.next();
			for (int i=0; i<xsds.length; i++)
				if ( attribute.getValue().equals( xsds[ i ] ) )
					return xsds[ i ];
		}
		
		return SchemaProperties.getDefaultSchema();
	}
	

	private void parseWSDL( String path, Element wsdl, Context context )
		throws ParseException, SchemaException, IOException, WSDLException
	{
		// Uses this element's own targetNamespace rather than the field, so items from an imported
		// definition are registered under the namespace that definition declares.
		String targetNamespace = wsdl.getAttributeValue( "targetNamespace");
					
		// Imports are handled first, so their items are already in the registry before any local
		// item is built.
		Elements imports = wsdl.getElements( "import" );
		while ( imports.hasMoreElements() )
		{
			Element importElement = imports.next();
			String namespace = importElement.getAttributeValue( "namespace" );
			String location = importElement.getAttributeValue( "location" );

			//if the path is not fully expanded, then we need to splice
			//it into the current path context
			if ( !XURL.hasProtocol( location ) )
				location = Strings.splice( Strings.getEndpoint( path ), location );
							
			parseImport( namespace, location, context );
		}
		
		
		/* spin over the children and get stuff */
		Parent types = wsdl.getElement( "types" );
		
		if ( types != null )
		{
			// Constructing each Schema registers its items in namespaces; the Schema object itself
			// is not kept.
			Elements schemas = types.getElements( "schema" );
				
			while (schemas.hasMoreElements())
				new Schema( namespaces, schemas.next() );
		}
		
		// Messages, port types, bindings and services are built in this order, and each is
		// registered as soon as it is built.
		Elements messages = wsdl.getElements( "message" );
		while ( messages.hasMoreElements() )
		{
			Element message = messages.next();
			
			namespaces.addItem( new Message( this, targetNamespace, message ) );
		}
		
		Elements portTypes = wsdl.getElements( "portType" );
		while ( portTypes.hasMoreElements() )
		{
			Element ptElement = portTypes.next();
			PortType portType = new PortType( this, targetNamespace, ptElement );				
			namespaces.addItem( portType );
		}
				
		Elements bindings = wsdl.getElements( "binding" );
		while ( bindings.hasMoreElements() )
		{
			Element bindingElement = bindings.next();

			// A protocol factory chooses the concrete Binding class; the target namespace is
			// passed as the second argument.
			namespaces.addItem( newBinding( targetNamespace, bindingElement ) );
		}
		
		Elements services = wsdl.getElements( "service" );
		while ( services.hasMoreElements() )
		{
			Element serviceElement = services.next();
			namespaces.addItem( new Service( this, targetNamespace, serviceElement ) );
		}
	}
	
	
	private void parseImport( String namespace, String location, Context context ) 
		throws IOException, ParseException, WSDLException
	{
		Document doc = new Document( ResourceLoaders.loadResource( location, context ) );
		Element lib = doc.getRoot();
		
		// The root element decides what an import is: definitions recurse into parseWSDL with the
		// import location as the new base path, schema registers directly, and anything else is
		// rejected.
		if ( lib.getName().equals( "definitions" ) )
			parseWSDL( location, lib, context );
		else if ( lib.getName().equals( "schema" ) )
			new Schema( namespaces, lib );
		else
			throw new WSDLException( "can only import <definitions> or <schema>" );
	}
		
	
	public static void addFactory( String protocol, IWSDLFactory factory  )
	{
		// Replaces any factory already registered for the same protocol.
		protocolToFactory.put( protocol, factory );
	}
	
	
	public static IWSDLFactory getFactory( String protocol  )
	{
		return (IWSDLFactory)protocolToFactory.get( protocol );
	}
		
	
	public static void removeFactory( String protocol )
	{
		protocolToFactory.remove( protocol );
	}

	
	public static void setProtocols( String[] protocols )
	{
		// Replaces the list outright; the array is stored as given, with no duplicate check.
		WSDL.protocols = protocols;
	}
	

	public static void addProtocol( String protocol )
	{
		// Builds a new array with the protocol appended only when it is absent, so repeated
		// startup calls add soap once.
		if ( !ArrayUtil.contains( protocol, protocols ) )
			protocols = (String[])ArrayUtil.addElement( protocols, protocol );
	}

	
	/** 
	  * add all dependent types of this Method array
	  */
	private void addDependencies( Method[] methods, Context context )
		throws SchemaException
	{
		// One visited table is shared by the method pass and the context pass, so a type reached
		// from both is expanded once.
		Hashtable alreadyVisited = new Hashtable();

		/* add type info from Methods */
		addDependenciesForMethods( alreadyVisited, methods );

		/* add type info from Context properties */
		addDependenciesForContext( alreadyVisited, context );
	}


	/* recurse, adding dependencies */
	private void addDependenciesForMethods( Hashtable alreadyVisited, Method[] methods )
		throws SchemaException
	{
		/* add a type for each method parameter and return type */
		for (int i=0; i<methods.length; i++)
		{
			Method method = methods[ i ];
			
			// A void result has no type to describe.
			if ( method.getReturnType() != Void.TYPE )
				addDependencies( alreadyVisited, getTypeForJavaClass( method.getReturnType() ) );

			Class[] parameters = method.getParameterTypes();
			for (int j=0; j<parameters.length; j++)
				addDependencies( alreadyVisited, getTypeForJavaClass( parameters[ j ] ) );
		}
	}
	
	
	/* recurse, adding dependencies */
	private void addDependenciesForContext( Hashtable alreadyVisited, Context context )
		throws SchemaException
	{
		// Each xmlInclude property value names a class whose type must appear in the definition
		// even when no method signature mentions it.
		Enumeration includes = context.getProperties( "xmlInclude" );
		while( includes.hasMoreElements() )
		{
			try
			{
				String className = (String)includes.nextElement();
				
				Class clazz = ClassLoaders.loadClass( className );

				addDependencies( alreadyVisited, getTypeForJavaClass( clazz ) );
			} 
			catch( ClassNotFoundException e )
			{
				// A class that cannot be loaded is logged and skipped, so one bad name does not
				// stop the remaining includes.
				if ( Log.isLogging( EXCEPTION_EVENT ) )
					Log.log( EXCEPTION_EVENT, "unable to find java class", e );
			}
		}
	}
	
	
	/**
	  * recurse, adding dependencies
	  */
	void addDependencies( Hashtable alreadyVisited, Type type )
		throws SchemaException
	{
		// The type is marked before recursing, which ends cycles: if A depends on B and B on A,
		// the second visit to A returns here.
		if ( alreadyVisited.get( type ) != null )
			return;
				
		alreadyVisited.put( type, type );
		
		Vector dependencies = new Vector();
		// The type fills the vector with the Types it refers to directly, and each one is then
		// walked in turn.
		type.addDependencies( dependencies );
	
		for ( Enumeration en=dependencies.elements(); en.hasMoreElements(); )
			addDependencies( alreadyVisited, (Type)en.nextElement() );
	}

	
	public Type getTypeForJavaClass( Class clazz )
		throws SchemaException
	{
		// A holder class stands for the value it holds, so the type is taken from the holder's
		// field; if that lookup fails, the error is logged and the holder class itself is
		// resolved.
		if ( Holders.isHolder( clazz ) )
		{
			try 
			{
				clazz = Holders.getField( clazz ).getType();
			} catch( Exception e ){
				if ( Log.isLogging( EXCEPTION_EVENT ) )
					Log.log( EXCEPTION_EVENT, e );
			}
		}
		
		// Resolves through this definition's registry, so the Type matches its schema version.
		return namespaces.getTypeForJavaClass( clazz );
	}
	
	
	/**
	  * get the type that was declared in the wsdl with the given name
	  */
	public Type getType( String name )
		throws SchemaException
	{
		// A colon marks a prefixed qualified name such as tns:Item; a bare name such as Item is
		// looked up in the empty namespace, not the target namespace.
		if ( name.indexOf(':') != -1 )
			return namespaces.getTypeWithQName( name );
		return namespaces.getTypeWithName( "", name );
	}
	

	/**
	  * get the item of the given class that was declared in the wsdl with the given name
	  */
	public IQNamed getNamed( String name, Class clazz )
		throws SchemaException
	{
		if ( name.indexOf(':') != -1 )
			return namespaces.getItem( name, clazz );
		// Unlike getType, a bare name here is searched in the definition's target namespace; for
		// example, Quote with the Message class looks for Quote under targetNamespace.
		return namespaces.getItem( targetNamespace, name, clazz );
	}
	
	
	/**
	 * Lazily filled cache for the SchemaElement class, loaded by name through classForName on
	 * first use and shared by getElement and getDocument.
	 */
	static Class schemaElementClass;

	public SchemaElement getElement( String name )
		throws SchemaException
	{
		// Same qualified and unqualified split as getType: a bare name searches the empty
		// namespace.
		if ( name.indexOf(':') != -1 )
			return (SchemaElement)namespaces.getItem( name, (schemaElementClass == null) ? (schemaElementClass = classForName( "electric.xml.io.schema.SchemaElement" )) : schemaElementClass );
		else
			return (SchemaElement)namespaces.getItem( "", name, (schemaElementClass == null) ? (schemaElementClass = classForName( "electric.xml.io.schema.SchemaElement" )) : schemaElementClass );
	}
	
	
	public String getPath()
	{
		return path;
	}
	
	
	public Namespaces getNamespaces()
	{
		return namespaces;
	}
	

	public String getName()
	{
		return name;
	}
	
	
	public String getTargetNamespace()
	{
		return targetNamespace;
	}


	public static String getTargetNamespace( String name, Context context )
	{
		// An explicit targetNamespace property in the context takes precedence over the derived
		// value.
		String clientNamespace = (String)Context.getProperty( context, "targetNamespace" );
		if ( clientNamespace != null )
			return clientNamespace;
	
		String targetNamespacePrefix = Context.application().getStringProperty( "targetNamespacePrefix" );
		// Otherwise the application's prefix is joined with the name and a trailing slash: prefix
		// P and name Stock give PStock/.
		return targetNamespacePrefix + name + '/';		
	}	
	
	
	public XURL[] getEndpoints()
	{
		// Collects the endpoint of every port of every registered service, in enumeration order;
		// the result is empty when there are no services.
		XURL[] endpoints = new XURL[ 0 ];
	
		for (Enumeration en=getServices(); en.hasMoreElements();)
		{
			Port[] newEndpoints = ((Service)en.nextElement()).getPorts();
			
			for (int i=0; i<newEndpoints.length; i++)
				endpoints = (XURL[])ArrayUtil.addElement( endpoints, newEndpoints[ i ].getEndpoint() );
		}
		
		return endpoints;
	}
	
		
	public void add( IQNamed item )
	{
		namespaces.addItem( item );	
	}

	
	/**
	 * Cache for the Message class shared by getMessages and getMessage; the port type, binding,
	 * service and type caches below are filled in the same lazy way.
	 */
	static Class wsdlMessageClass;
	
	public Enumeration getMessages()
	{
		return namespaces.getItems( (wsdlMessageClass == null) ? (wsdlMessageClass = classForName( "electric.wsdl.Message" )) : wsdlMessageClass );
	}
	

	/**
	  * get a Message which was declared in the WSDL
	  */
	public Message getMessage( String name )
		throws SchemaException
	{
		return (Message)getNamed( name, (wsdlMessageClass == null) ? (wsdlMessageClass = classForName( "electric.wsdl.Message" )) : wsdlMessageClass );
	}
		
	
	static Class wsdlPortTypeClass;
	
	public Enumeration getPortTypes()
	{
		return namespaces.getItems( (wsdlPortTypeClass == null) ? (wsdlPortTypeClass = classForName( "electric.wsdl.PortType" )) : wsdlPortTypeClass );
	}
	
	
	/**
	  * get a PortyType which was declared in the WSDL
	  */
	public PortType getPortType( String name )
		throws SchemaException
	{
		return (PortType)getNamed( name, (wsdlPortTypeClass == null) ? (wsdlPortTypeClass = classForName( "electric.wsdl.PortType" )) : wsdlPortTypeClass );
	}
	
	
	static Class wsdlBindingClass;
	
	public Enumeration getBindings()
	{
		return namespaces.getItems( (wsdlBindingClass == null) ? (wsdlBindingClass = classForName( "electric.wsdl.Binding" )) : wsdlBindingClass );
	}
	
	
	public Binding getBinding( String name )
		throws SchemaException
	{
		return (Binding)getNamed( name, (wsdlBindingClass == null) ? (wsdlBindingClass = classForName( "electric.wsdl.Binding" )) : wsdlBindingClass );
	}
	
	
	/**
	 * Gathers every registered item that is an instance of clazz; the caller must pass Binding or
	 * a subclass, because each item is stored into a Binding array.
	 */
	public Binding[] getBindings( Class clazz ) 
	{
		Binding[] bindings = new Binding[ 0 ];
		
		for ( Enumeration en = namespaces.getItems( clazz ); en.hasMoreElements();)
			bindings = (Binding[])ArrayUtil.addElement( bindings, en.nextElement() );

		return bindings;
	}
	
	
	/**
	 * Asks each registered factory in turn, and the first non-null Binding wins; Hashtable order
	 * among factories is unspecified. If no factory claims the element, the default factory builds
	 * a generic Binding, so the result is never null.
	 */
	public Binding newBinding( String bindingName, Element bindingEl )
		throws WSDLException, SchemaException
	{
		for (Enumeration en=protocolToFactory.elements(); en.hasMoreElements();)
		{
			Binding binding = ((IWSDLFactory)en.nextElement()).newBinding( this, bindingName, bindingEl );
			if ( binding != null )
				return binding;
		}
		
		return defaultFactory.newBinding( this, bindingName, bindingEl );
	}
	
	
	/**
	 * Same first-non-null search as newBinding, falling back to a generic Port from the default
	 * factory.
	 */
	public Port newPort( Service service, Element el )
		throws WSDLException, SchemaException
	{
		for (Enumeration en=protocolToFactory.elements(); en.hasMoreElements();)
		{
			Port port = ((IWSDLFactory)en.nextElement()).newPort( service, el );
			if ( port != null )
				return port;
		}
		
		return defaultFactory.newPort( service, el );
	}
	
	
	static Class wsdlServiceClass;

	public Enumeration getServices()
	{
		return namespaces.getItems( (wsdlServiceClass == null) ? (wsdlServiceClass = classForName( "electric.wsdl.Service" )) : wsdlServiceClass );
	}
	
	
	public Service getService( String name )
		throws SchemaException
	{
		return (Service)getNamed( name, (wsdlServiceClass == null) ? (wsdlServiceClass = classForName( "electric.wsdl.Service" )) : wsdlServiceClass );
	}
	

	/**
	  * get the UDDI tModel id
	  * @return the tModel id, or null if not set
	  */	
	public String getTModel()
	{
		return tModel;
	}
	

	public void setTModel( String tModel )
	{
		this.tModel = tModel;
	}
	

	public Operations getOperationsForBindingClass( Class clazz )
	{
		// Merges the operations of every binding of the given class into one Operations object for
		// this definition.
		Operations operations = new Operations( this );
		
		Binding[] bindings = getBindings( clazz );
		
		for (int i=0; i<bindings.length; i++)
			operations.addOperations( bindings[ i ].getOperations() );
		
		return operations;
	}
	

	static Class typeClass;
	
	public Enumeration getTypes()
	{
		return namespaces.getItems( (typeClass == null) ? (typeClass = classForName( "electric.xml.io.Type" )) : typeClass );
	}
	
	
	/**
	 * Returns the non-standard types used by bindings of clazz, plus registered types that no
	 * binding uses. Types used only by other bindings are left out. Example: if a matching binding
	 * uses T1, another binding uses T2, and T3 is unused, the result holds T1 and T3.
	 */
	public Enumeration getTypesForBindings( Class clazz )
		throws SchemaException
	{
		Hashtable bindingTypes = new Hashtable();
		Hashtable otherTypes = new Hashtable();
		
		Enumeration en;
		
		for (en=getBindings(); en.hasMoreElements();)
		{
			Binding binding = (Binding)en.nextElement();
			
			for (Enumeration types=binding.getTypes(); types.hasMoreElements();)
			{
				Type type = (Type)types.nextElement();

				if ( type.isStandard() )
					continue;
				
				if ( clazz.isInstance( binding ) )
					bindingTypes.put( type, Boolean.TRUE );
				else
					otherTypes.put( type, Boolean.TRUE );
			}
		}
		
		for (en=getTypes(); en.hasMoreElements();)
		{
			Type type = (Type)en.nextElement();

			if ( type.isStandard() )
				continue;
			
			if ( bindingTypes.get( type ) == null && otherTypes.get( type ) == null )
				bindingTypes.put( type, Boolean.TRUE );
		}
		
		return bindingTypes.keys();
	}
	
	
	/**
	 * Built on the first call and cached, so later additions to the registry do not appear in the
	 * returned document; synchronized so that concurrent first calls build it only once.
	 */
	public synchronized Document getDocument()
		throws SchemaException
	{
		if ( document != null )
			return document;
			
		document = new Document();

		// A leading comment with the creation time, placed before the root element.
		document.addChild( new Comment( "generated by GLUE on " + new Date() ) );
		
		Element wsdl = document.newRoot();
		
		wsdl.setAttribute( "name", name );
		wsdl.setAttribute( "targetNamespace", targetNamespace );
		
		wsdl.setNamespace( "tns", targetNamespace );
		wsdl.setNamespace( "soap", "http://schemas.xmlsoap.org/wsdl/soap/");
		wsdl.setNamespace( "http", "http://schemas.xmlsoap.org/wsdl/http/");		
		wsdl.setNamespace( "mime", "http://schemas.xmlsoap.org/wsdl/mime/");		
		wsdl.setNamespace( "xsd", SchemaProperties.getDefaultSchema() );
		wsdl.setNamespace( "soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
		wsdl.setNamespace( "wsdl", "http://schemas.xmlsoap.org/wsdl/" );
		wsdl.setNamespace( "tme", SchemaProperties.getTmeNamespace() );

		// The root is renamed to the prefixed definitions element once the wsdl prefix has been
		// declared above.
		wsdl.setName( "wsdl", "definitions" );

		Element types = wsdl.addElement( "wsdl", "types" );
		Enumeration e = namespaces.getItems( (typeClass == null) ? (typeClass = classForName( "electric.xml.io.Type" )) : typeClass );
		while(e.hasMoreElements())
		{
			Type type = (Type)e.nextElement();
			
			if ( type.isStandard() )
				continue;
				
			// Model types are written only when they have a name; unnamed ones get no top-level
			// schema entry here.
			if (type instanceof IModel )
			{
				if ( type.getName() != null )
					type.appendSchema( types, false );
			} else
				type.appendSchema( types, false );
		}
		
		e = namespaces.getItems( (schemaElementClass == null) ? (schemaElementClass = classForName( "electric.xml.io.schema.SchemaElement" )) : schemaElementClass );
		while(e.hasMoreElements())
		{
			SchemaElement element = (SchemaElement)e.nextElement();				
			element.appendSchema( types, false );
		}
		
		// An empty types element is dropped rather than written.
		if ( !types.hasChildren() )
			types.remove();
			
		// Sections follow WSDL order: messages, port types, bindings, then services.
		for ( e=getMessages(); e.hasMoreElements(); )
			((Message)e.nextElement()).writeWSDL( wsdl );
			
		for ( e=getPortTypes(); e.hasMoreElements(); )
			((PortType)e.nextElement()).writeWSDL( wsdl );
	
		for ( e=getBindings(); e.hasMoreElements(); )
			((Binding)e.nextElement()).writeWSDL( wsdl );

		for ( e=getServices(); e.hasMoreElements(); )
			((Service)e.nextElement()).writeWSDL( wsdl );

		return document;
	}
	
	
	/**
	 * Turns a failed load of a class name into an error rather than a checked exception, so the
	 * lazy class caches can be filled inside expressions.
	 */
	static Class classForName( String className )
	{
		try 
		{		
			return Class.forName( className );
		}
		catch( ClassNotFoundException cnfe )
		{
			throw new NoClassDefFoundError( cnfe.getMessage() );
		}
	}
}
