/*
 * Models an attribute declared in a schema type and maps it to and from Java objects. Construction
 * reads the declaration: the name, the type source (a type reference, a ref, an inline simpleType,
 * or AnyType by default), and use and value. It then binds an UnboundAccessor for that name. The
 * accessor supplies property values when attributes are written as strings and receives converted
 * values when they are read.
 */
package electric.xml.io.schema;

import electric.util.Value;
import electric.util.log.Log;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.accessors.UnboundAccessor;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Represents a schema attribute element
 */

public final class SchemaAttribute extends SchemaEntry
{
	/**
	 * Copied from the declaration as text and written back unchanged by writeSchema; null means
	 * the attribute was absent.
	 */
	private String use, value;

	/**
	 * Constructs a schema attribute
	 */

	public SchemaAttribute( Type parent, Element attrElement )
		throws SchemaException
	{
		super( parent );

		readSchema( attrElement );
	}

	/**
	 * Get the name of the java class for this attribute
	 */

	public String getJavaName()
		throws SchemaException
	{
		return getType().getJavaName();
	}

	/**
	 * Gets the Class for this entry
	 */

	public Class getJavaClass()
		throws SchemaException
	{
		return getType().getJavaClass();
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

	public void readSchema( Element attrElement )
		throws SchemaException
	{
		name  = attrElement.getAttributeValue( "name" );

		setType( attrElement );

		use = attrElement.getAttributeValue( "use" );
		value = attrElement.getAttributeValue( "value" );

		// The accessor is created last, so it sees the name that setType may have filled in from a
		// ref.
		accessor = new UnboundAccessor( this, name, attrElement );
	}

	private void setType( Element element )
		throws SchemaException
	{
		// Only one type source is used: a type attribute wins over ref, and ref wins over an
		// inline simpleType.
		typeQName = element.getAttributeValue( "type" );
		if ( typeQName != null )
		{
			typeQName = element.getQName( typeQName );
			return;
		}

		refQName = element.getAttributeValue( "ref" );
		if ( refQName != null )
		{
			// With no name, the local part of the ref is used, so ref="xsd:lang" names the
			// attribute "lang".
			if ( name == null )
				name = Element.getParts( refQName )[ 1 ];
			refQName = element.getQName( refQName );
			return;
		}

		// With no type, ref or inline simpleType, the attribute falls back to AnyType.
		if ( !element.hasElement( "simpleType" ) )
		{
			type = new AnyType();
			return;
		}

		Element simpleTypeElement = element.getElement( "simpleType" );
		// An inline simpleType gets the name plus ANONYMOUS_SUFFIX; a Mapping registered under
		// that name is used before building from the element.
		if ( Mappings.getMapping( schema.getTargetNamespace(), name + ANONYMOUS_SUFFIX ) != null )
			type = Mappings.getMapping( schema.getTargetNamespace(), name + ANONYMOUS_SUFFIX ).newType( schema );
		else
			type = schema.getNamespaces().getTypeWithSchema( schema.getTargetNamespace(), name + ANONYMOUS_SUFFIX, simpleTypeElement );

		type.setAnonymous( true );
		// The anonymous type is marked and added to the owning schema's type list so it is kept
		// with the schema's other types.
		schema.addSchemaType( type );
	}
	
	/**
	 *  Writes an attribute schema entry
	 */

	public void writeSchema( Element element, boolean all )
		throws SchemaException
	{
		appendImport( element );
		// Finds or creates a prefix bound to the default schema namespace, with "xsd" as the
		// preferred prefix.
		String space = Namespaces.getPrefix( element, SchemaProperties.getDefaultSchema(), "xsd" );
		Element attrElement = element.addElement( space, "attribute" );

		attrElement.setAttribute( "name", name );

		if ( use != null )
			attrElement.setAttribute( "use", use );
		if ( value != null )
			attrElement.setAttribute( "value", value );

		if ( all )
		{
			// Accessor details are written only when all is true.
			accessor.annotateSchema( attrElement );
		}

		attrElement.setAttribute( "type", getType().getName( attrElement ) );
	}

	/**
	 * Writes the attribute to an xml document
	 */

	public void writeObject( IWriter stream, Object obj )
		throws IOException
	{
		try
		{
			// A null property value writes no attribute; any other value is written with
			// toString().
			Object value = accessor.get( obj );
			if ( value != null )
				stream.writeAttribute( name, value.toString() );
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
	 * Reads the attribute from the xml stream and sets the given object with the
	 * attribute value
	 */

	public void readObject( IReader p, Value input )
		throws IOException
	{
		try
		{
			Class type = getJavaClass();

			if ( type == null )
				throw new IOException( getType().getQName() + " has no mapping to a java class" );

			// An attribute missing from the input leaves the target untouched; a present value is
			// converted to the mapped Java class by Reflect.valueOf.
			String value = p.readAttributeValue( name );

			if ( value != null )
			{
				Value result = new Value( Reflect.valueOf( value, type ) );

				accessor.set( input, result );
			}
		}
		catch( IOException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			// Any failure other than IOException is logged and rethrown as IOException carrying
			// its message.
			if ( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, e );

			throw new IOException( e.toString() );
		}
	}
}
