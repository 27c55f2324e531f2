/*
 * Abstract base for XML schema types that read and write Java objects. Each type belongs to a
 * `Schema`, which supplies its target namespace and the `Namespaces` registry it resolves other
 * types through. A type's Java class is either set directly or loaded lazily from its Java name
 * and then cached. The static helpers and `appendSchema` edit a DOM: they declare namespace
 * prefixes on the root, add `import` elements, and find or create the `schema` element for this
 * type's namespace before calling `writeSchema`. Subclasses supply object reading and writing and
 * may override the schema, dependency and naming hooks.
 */
package electric.xml.io;

import electric.util.IQNamed;
import electric.util.JavaNames;
import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class of all Types, i.e. meta classes for reading and writing objects.
 */

public abstract class Type implements IQNamed, Cloneable
{
  /**
   * Log code used when the Java class cannot be loaded.
   */
  protected static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );
  
  /**
   * Static, so a location registered by `addSchemaLocation` applies to every type's imports.
   */
  private static final Hashtable namespaceToSchemaLocation = new Hashtable();
  
	protected Schema schema;
	protected String      name;
	protected String      javaName;
	protected Class       javaClass;
	protected boolean     inhibit;
  protected boolean     dominant;
  /**
   * The three boolean flags are only stored here; `dominant` is the one `Namespaces` reads, to
   * choose among types bound to one Java class.
   */
  protected boolean     anonymous = false;
	
  public Type()
  {
  }
  
	public Type( Schema schema, String name, Class klass )
	{
		this.schema = schema;
		this.name = name;
		setJavaClass( klass );
	}

	public void setSchema( Schema schema )
	{
		// Unregisters from the old schema first so the type is never held by two schemas; the new
		// schema must not be null.
		if( this.schema != null )
			this.schema.removeSchemaType( this );

		schema.addSchemaType( this );
		this.schema = schema;
	}
	
	public Schema getSchema()
	{
	  return schema;
	}
	
	public void setNamespaces( Namespaces namespaces )
	{
	  schema.setNamespaces( namespaces );
	}
	
	public Namespaces getNamespaces()
	{
	  return schema.getNamespaces();
	}
	
	public String getNamespace()
	{
	  return schema.getTargetNamespace();
	}
	
	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getQName()
	{
		// With no target namespace the bare name is returned, else namespace, colon, name:
		// namespace "urn:a" and name "T" give "urn:a:T", which `Namespaces.getTypeWithQName`
		// splits back at the last colon.
		if( schema.getTargetNamespace().equals( "" ) )
			return name;
			
		return schema.getTargetNamespace()+':'+name;
	}
		
	public String getJavaName() throws SchemaException
	{
		return javaName;
	}
	
	public void setJavaName( String javaName )
	{
		this.javaName = javaName;
	}

	public synchronized Class getJavaClass() throws SchemaException
	{
		// Once loaded, the class is cached, so later calls do no class loading.
		if( javaClass != null )
			return javaClass;

		try
		{		
			javaClass = ClassLoaders.loadClass( getJavaName() );
			return javaClass;
		}
		catch( ClassNotFoundException e )
		{
      Log.log( EXCEPTION_EVENT, "unable to load class for "+getJavaName(), e );
			// A class that fails to load is logged and gives null, leaving `javaClass` unset so
			// the next call tries again.
			return null;
		}
	}

	public synchronized Class getJavaClassWithCheck() throws SchemaException, ClassNotFoundException
	{
		Class klass = getJavaClass();
		
		if( klass != null )
			return klass;

		// Turns the null that `getJavaClass` returns on failure into a checked exception.
		throw new ClassNotFoundException( "could not find class with name "+getJavaName() );
	}

	public void setJavaClass( Class klass )
	{
		this.javaClass = klass;
		// Keeps `javaName` in step with the class; passing null clears both.
		this.javaName = klass == null ? null : JavaNames.getJavaName( klass ); 
	}

	public boolean isStandard()
	{
		return false;
	}

	public boolean isInhibit()
	{
		return inhibit;
	}

	public void setInhibit( boolean inhibit )
	{
		this.inhibit = inhibit;
	}

	public boolean isAnonymous()
	{
	  return anonymous;
	}
	
	public void setAnonymous( boolean anonymous )
	{
	  this.anonymous = anonymous;
	}

	public void addDependencies( Vector vector ) throws SchemaException
	{
		// sub classes can add dependencies for their members and fields
	}
		
	public void addAllDependencies( Hashtable types ) throws SchemaException
	{
    // The table is used as a visited set keyed by the type itself, so shared or cyclic
    // dependencies are followed only once and the walk ends.
    if( types.get( this ) != null )
        return;
          
		// Marked before recursing so that a cycle leading back here stops at the check above.
		types.put( this, this );

		Vector dependencies = new Vector();
		addDependencies( dependencies );

		for( Enumeration i=dependencies.elements(); i.hasMoreElements(); )
		{
			Type type = (Type)i.nextElement();
			// When done, `types` holds this type and every type reachable through
			// `addDependencies`.
			type.addAllDependencies( types );
		}
	}

  public boolean isMultiReference()
  {
    return true;
  }

	public static void addSchemaLocation( String namespace, String location )
	{
	  namespaceToSchemaLocation.put( namespace, location );
	}
	
	public static void appendImport( Element element, String namespace )
	{
	  // A null namespace skips the location lookup, since `Hashtable.get` rejects a null key.
	  if ( namespace != null ) {
	    appendImport( element, namespace, (String)namespaceToSchemaLocation.get( namespace ) );
	  }
	  else appendImport( element, namespace, null );
	}
	
	public static void appendImport( Element element, String namespace, String schemaLocation
	                               )
	{
		Elements imports = element.getElements( SchemaProperties.getDefaultSchema(), "import" );
  	// Runs before the early return below, so the schema namespace can be declared on the root even
  	// when no import is added.
  	String prefix = Namespaces.getPrefix( element, SchemaProperties.getDefaultSchema(), "xsd" );
	  
  	// The schema language's own namespace is never imported.
  	if( SchemaProperties.getDefaultSchema().equals( namespace ) )
      return;
  	
		while( imports.hasMoreElements() )
		{
			Element elem = imports.next();

      // An existing import counts as a duplicate if its namespace matches, or, for a null or empty
      // namespace, if it has no namespace attribute.
      if( elem.getAttribute( "namespace" ) != null ) {
        if( elem.getAttribute( "namespace" ).equals( namespace ) )
          return;
      } else {
        if( namespace == null || namespace.equals( "" ) )
          return;
      }
		}

		Element importElement = element.insertElement( prefix, "import" );
		
		// Empty and null namespaces get an import with no namespace attribute.
		if( namespace != null && !namespace.equals( "" ) )
		  importElement.setAttribute( "namespace", namespace );
		
		if ( schemaLocation != null ) {  
		  importElement.setAttribute( "schemaLocation", schemaLocation );
      }
	}

  /**
   * Return true if the schema element is used to parse and write complex types.
   */

  public boolean useSchemaElement()
  {
    return false;
  }
    
  /*
	 * Return the schema element of this type, or null if there is none.
	 */
	public SchemaElement getSchemaElement() throws SchemaException
	{
	  return null;
	}
	
	/*
	 * Write this type's schema into the dom document.
	 */
	public void writeSchema( Element schema ) throws SchemaException
	{
	}

	/*
	 * Write this type's schema into the dom document.
	 */
	public void writeSchema( Element schema, boolean writeAnonymous ) throws SchemaException
	{
	  writeSchema( schema );
	}


	/*
	 * Read this type's schema into this type object.
	 *
	 * @param schema the element containing the schema for this type.
	 */
	public void readSchema( Element schema ) throws SchemaException
	{
	}

  public void appendSchema( Element schema, boolean writeAnonymous ) throws SchemaException
  {
    Element schemaElement = null;
    
    // Any schema element in the whole document can be chosen, found from the root, not only
    // children of `schema`.
    if( getNamespace() == null || getNamespace().equals( "" ) )
    {
      // make sure to get a schema element without a targetNamespace attribute
      for( Elements schemas = schema.getRoot().getElements( new XPath( "//schema" ) );
          schemas.hasMoreElements() && schemaElement == null; )
      {
        Element nextSchema = schemas.next();
        
        if( !nextSchema.hasAttribute( "targetNamespace" ) )
           schemaElement = nextSchema;
      }
    } else {
      // For a non-empty namespace, the first schema whose targetNamespace equals it is used.
      String schemaXPath = "//schema[@targetNamespace='"+getNamespace()+"']";
      schemaElement = schema.getRoot().getElement( new XPath( schemaXPath ) );
    }
    
		if( schemaElement == null )
		{
			// With no match, a new schema element is added under the given element, its xsd prefix
			// bound to this schema's version.
			schemaElement = schema.addElement();
			schemaElement.setNamespace( "xsd", this.schema.getVersion() );

      if (getNamespace() != null && !getNamespace().equals( "" ))
        schemaElement.setAttribute( "targetNamespace", getNamespace() );

			schemaElement.setName( "xsd", "schema" );
		}
		writeSchema( schemaElement, writeAnonymous );
  }
  
  public void writeJava( PrintWriter writer ) throws SchemaException
  {
  }
  
	public String getName( Element element )
	{
	  // Uses this type's own target namespace and name.
	  return getName( schema.getTargetNamespace(), name, element );
	}
	
	public String getName( Element element, Class klass ) throws SchemaException
	{
	  // Resolves the class through the registry and asks that type for its name, which may fail if
	  // no type maps to the class.
	  return getType( klass ).getName( element );
	}

  public static String getName( String namespace, String name, Element element )
  {
    // No prefix is needed when the namespace is empty or is already the element's default
    // namespace.
    if( namespace.equals( "" ) || namespace.equals( element.getNamespace( "" ) ) )
    	return name;
    		
    String prefix = element.getNamespacePrefix( namespace );
  
  	if( prefix == null )
  	{
  	  Element root = element.getRoot();
  		// An undeclared namespace gets "ns" plus the root's attribute count as its prefix: with 2
  		// root attributes, name "T" comes back as "ns2:T".
  		prefix = "ns"+root.getAttributeObjects().size();
  		root.setNamespace( prefix, namespace );
  	}
  
  	return prefix+':'+name;
  }

  public boolean isDominant()
  {
    return dominant;
  }
  
  public void setDominant( boolean dominant )
  {
    this.dominant = dominant;
  }
  
  public Type getType( Class klass ) throws SchemaException
  {
    // Each call looks through the shared registry, which may build and cache a new type.
    return schema.getNamespaces().getTypeForJavaClass( klass );
  }
  
  public Type getRuntimeType( Object object, Namespaces context ) throws SchemaException
  {
    // By default the declared type serves whatever object is written.
    return this;
  }

	public void writeType( IWriter writer ) throws IOException
	{
		writer.writeType( this );
	}
	
	public abstract void writeObject( IWriter writer, Object object ) throws IOException;

	public abstract void readObject( IReader reader, Value object ) throws IOException;
	
  public static Type clone( Type type )
  {
    try{
      // Gives a copy that still shares the schema, class and other referenced objects; if cloning
      // is refused, null is returned.
      return (Type)type.clone();
    } catch( CloneNotSupportedException e ){
    }
    
    return null;
  }


}
