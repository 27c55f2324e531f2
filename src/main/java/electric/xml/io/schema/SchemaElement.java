package electric.xml.io.schema;

import electric.util.Strings;
import electric.util.Value;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.accessors.UnboundAccessor;
import electric.xml.io.simple.AnyType;
import electric.xml.io.simple.StringType;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;

/**
 * Represents a schema element
 */

public final class SchemaElement extends SchemaEntry
{
	private boolean nillable;
	private String javaName;
	private Class javaClass;

	/**
	 * Constructs a schema element
	 */

	public SchemaElement( Namespaces namespaces, String defaultUri, String name, Type type )
	{
		super( new Schema( namespaces, defaultUri ), name, type );
	}

	/**
	 * Constructs a schema element
	 */

	public SchemaElement( Schema schema, Element element )
		throws SchemaException
	{
		super( schema );

		readSchema( element );
	}

	/**
	 * Constructs a schema element
	 */

	public SchemaElement( Schema schema, String name, Type type )
		throws SchemaException	{
		super( schema, name, type );
	}

	/**
	 * Constructs a schema element
	 */

	public SchemaElement( Type parent, Element element )
		throws SchemaException
	{
		super( parent );

		readSchema( element );
	}


	/**
	 * Constructs a schema element
	 */

	public SchemaElement( Type parent, String name, Type type )
	{
		super( parent );

		this.name = name;
		this.type = type;

		// for now if type is multi-reference or string then allow null value
		this.nillable = type.isMultiReference() || type instanceof StringType;
	}

	/**
	 * Constructs a schema element
	 */

	public SchemaElement( String name, Type type )
	{
		super( type.getSchema() );
		
		this.name = name;
		this.type = type;

		// for now if type is multi-reference or string then allow null value
		this.nillable = type.isMultiReference() || type instanceof StringType;
	}

	public String toString()
	{
		return "SchemaElement( "+name+" )";
	}

	/**
	 * Gets this elements nillable flag. this directly affects the flexibility
	 * of serializing and deserializing schema using null values
	 */

	public boolean getNillable()
	{
		return nillable;
	}

	/**
	 * Sets this elements nillable flag. this directly affects the flexibility
	 * of serializing and deserializing schema using null values
	 */

	public void setNillable( boolean nillable )
	{
		this.nillable = nillable;
	}

	/**
	 * The minOccurs of the element
	 */

	public int getMinOccurs()
	{
		return minOccurs;
	}

	/**
	 * The minOccurs of the element
	 */

	public void setMinOccurs( int value )
	{
		minOccurs = value;
	}

	/**
	 * The maxOccurs of the element
	 */

	public int getMaxOccurs()
	{
		return maxOccurs;
	}

	/**
	 * The maxOccurs of the element
	 */

	public void setMaxOccurs( int value )
	{
		maxOccurs = value;
	}

	/**
	 * Get the name of the java class for this element
	 */

	public synchronized String getJavaName()
		throws SchemaException
	{
		if ( javaName != null )
			return javaName;
		
		if ( maxOccurs > 1 )
			javaName = getType().getJavaName() + "[]";
		else
			javaName = getType().getJavaName();

		return javaName;
	}

	/**
	 * Gets the Class for this entry
	 */

	public synchronized Class getJavaClass()
		throws SchemaException
	{
		if ( javaClass != null )
			return javaClass;

		javaClass = getType().getJavaClass();

		// generate array class based on appropriate type
		if ( maxOccurs > 1 && javaClass != null )
			javaClass = Array.newInstance( javaClass, 0 ).getClass();

		return javaClass;
	}

	/**
	 * Outputs the java definition for this schema entry
	 */

	public void writeJava( PrintWriter writer )
		throws SchemaException
	{
		accessor.writeJava( writer );
	}

	/**
	 * Reads this element from an XML representation
	 */

	public void readSchema( Element element )
		throws SchemaException
	{
		name = element.getAttributeValue( "name" );

		// parse minOccurs
		
		String temp = element.getAttributeValue( "minOccurs" );
		if ( temp != null )
			minOccurs = Integer.parseInt( temp );

		// parse maxOccurs

		temp = element.getAttributeValue( "maxOccurs" );
		if ( temp != null )
		{
			if ( temp.equals( "unbounded" ) || temp.equals( "*" ) )
				maxOccurs = Integer.MAX_VALUE;
			else
				maxOccurs = Integer.parseInt( temp );
		}

		// parse nillable
		
		nillable = Strings.getBoolean( element.getAttributeValue( "nillable" ), false );

		setType( element );

		accessor = new UnboundAccessor( this, name, element );
	}

	private void setType( Element element )
		throws SchemaException
	{
		typeQName = element.getAttributeValue( "type" );
		if ( typeQName != null )
		{
			typeQName = element.getQName( typeQName );
			return;
		}

		refQName = element.getAttributeValue( "ref" );
		if ( refQName != null )
		{
			if ( name == null )
				name = Element.getParts( refQName )[ 1 ];
			refQName = element.getQName( refQName );
			return;
		}

		Element typeElement = element.getElement( "complexType" );
		if ( typeElement == null )
			typeElement = element.getElement( "simpleType" );
		if ( typeElement == null )
		{
			type = new AnyType();
			return;
		}

		if ( Mappings.getMapping( schema.getTargetNamespace(), name + ANONYMOUS_SUFFIX ) != null )
			type = Mappings.getMapping( schema.getTargetNamespace(), name + ANONYMOUS_SUFFIX ).newType( schema );
		else
			type = schema.getNamespaces().getTypeWithSchema( schema.getTargetNamespace(), name + ANONYMOUS_SUFFIX, typeElement );

		type.setAnonymous( true );
		schema.addSchemaType( type );
	}
	
	/**
	 * Writes this element as an xml schema entry
	 */

	public void writeSchema( Element element )
		throws SchemaException
	{
		writeSchema( element, false );
	}

	/**
	 * Writes this element as an xml schema entry
	 */

	public void writeSchema( Element entryElement, boolean all )
		throws SchemaException
	{
		appendImport( entryElement );

		String space = Namespaces.getPrefix( entryElement, SchemaProperties.getDefaultSchema(), "xsd" );
		Element element = entryElement.addElement( space, "element" );

		element.setAttribute( "name", name );
		
		Type type = getType();

		if ( minOccurs != 1 )
			element.setAttribute( "minOccurs", Integer.toString( minOccurs ) );

		if ( maxOccurs == Integer.MAX_VALUE )
			element.setAttribute( "maxOccurs", "unbounded" );
		else if ( maxOccurs != 1 )
			element.setAttribute( "maxOccurs", Integer.toString( maxOccurs ) );

		if ( nillable )
			element.setAttribute( "nillable", "true" );

		if ( all )
		{
			if ( accessor != null )
				accessor.annotateSchema( element );
		}

		if ( !useAnonymous )
			element.setAttribute( "type", type.getName( element ) );
		else
			type.writeSchema( element, all );
	}

	/**
	 * Writes this element into the schema for its namespace, creating that
	 * schema element if it does not exist yet
	 */

	public void appendSchema( Element element, boolean all )
		throws SchemaException
	{
		Element schemaElement = null;

		if ( getNamespace() == null || getNamespace().equals( "" ) )
		{
			// use the first schema without a target namespace
			XPath path = new XPath( "//schema" );
			Elements schemas = element.getRoot().getElements( path );

			while ( schemas.hasMoreElements() )
			{
				Element candidate = schemas.next();
				if ( !candidate.hasAttribute( "targetNamespace" ) )
				{
					schemaElement = candidate;
					break;
				}
			}
		}
		else
		{
			XPath path = new XPath( "//schema[@targetNamespace='" + getNamespace() + "']" );
			schemaElement = element.getRoot().getElement( path );
		}

		if ( schemaElement == null )
		{
			schemaElement = element.addElement();
			schemaElement.setNamespace( "xsd", schema.getVersion() );

			if ( getNamespace() != null && !getNamespace().equals( "" ) )
				schemaElement.setAttribute( "targetNamespace", getNamespace() );

			schemaElement.setName( "xsd", "schema" );
		}

		writeSchema( schemaElement, all );
	}

	/**
	 * Writes this element to an xml stream
	 */

	public void writeObject( IWriter stream, Object obj )
		throws IOException
	{
		try
		{
			Object value = accessor.get( obj );

			if ( value == null && minOccurs == 0 )
				return;
			
			if ( maxOccurs != 1 )
			{
				int count = Array.getLength( value );
				Type type = getType();

				for ( int i = 0; i < count; i++ )
					stream.writeObject( name, Array.get( value, i ), type );
			}
			else
				stream.writeObject( name, value, getType() );
		}
		catch ( IOException e )
		{
			throw e;
		}
		catch ( Exception e )
		{
			if ( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, e );

			throw new IOException( e.toString() );
		}
	}

	/**
	 * Reads this element from an xml stream
	 */

	public void readObject( IReader p, Value input )
		throws IOException
	{
		// if current element has already been set then ignore this element
		if ( p.getProperty( name ) != null )
			return;

		try
		{
			if ( maxOccurs != 1 )
			{
				Class type = getJavaClass();
				
				if ( type == null )
					throw new IOException( getType().getQName() + " has no mapping to a java class" );

				IReader[] readers = p.getReaders( name );

				Object value = Array.newInstance( type.getComponentType(), readers.length );
				Type schemaType = getType();

				for ( int i = 0; i < readers.length; i++ )
				{
					Array.set( value, i, readers[ i ].readObject( schemaType ) );
				}

				accessor.set( input, new Value( value ) );
			}
			else
			{
				IReader reader = p.getReader( name );
				if ( reader != null )
				{
					Value value = reader.readValue( getType() );

					accessor.set( input, value );
				}
			}
		}
		catch( IOException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			if ( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, e );

			throw new IOException( e.toString() );
		}
	}

	/**
	 * Reads this element as a single element from the given reader
	 */

	public void readObjectBare( IReader stream, Value input )
		throws IOException
	{
		try
		{
			if ( stream != null )
			{
				Value value = stream.readValue( getType() );
				accessor.set( input, value );
			}
		}
		catch( IOException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			if ( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, e );

			throw new IOException( e.toString() );
		}
	}
}
