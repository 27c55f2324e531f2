/*
 * Represents one part of a WSDL message, typed either directly by a schema type or through a
 * schema element whose type it copies. Parsing reads the type attribute first and falls back to
 * element only when type is absent, and writeWSDL writes element when one is set, otherwise type.
 */
package electric.wsdl;

import electric.xml.Element;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

public final class Part
{

	/**
	 * Set by the parsing constructor, or later through setMessage as Message does; the two code
	 * constructors leave it null until then.
	 */
	private Message message;
	private String name;
	private SchemaElement element;
	private Type type;
	private String documentation;

	public Part( Message message, Element node )
		throws WSDLException, SchemaException
	{
		this.message = message;

		name = node.getAttributeValue( "name" );
		
		if ( name == null )
			throw new WSDLException( "<part> is missing name attribute" );

		documentation = node.getTextString( "documentation" );
			
		String typeStr = node.getAttributeValue( "type" );
		
		if ( typeStr != null )
		{
			String typeQ = node.getQName( typeStr );

			// When a type attribute is present, any element attribute is ignored and element stays
			// null.
			type = message.getWSDL().getType( typeQ );
		}
		else
		{
			String ref = node.getAttributeValue( "element" );
			
			if ( ref == null )
				throw new WSDLException( "<part> is missing type or element attribute" );
			
			String elementQ = node.getQName( ref );
			
			element = message.getWSDL().getElement( elementQ );
			
			type = element.getType();
			
			if ( type instanceof ComplexType && ((ComplexType) type).isAnonymous() )
				type.setInhibit( true );
		}
	}

	public Part( String name, Type type, String documentation )
		throws SchemaException
	{
		this.name = name;
		
		// A type that reports useSchemaElement is recorded through its schema element, so
		// writeWSDL writes an element attribute for it instead of a type attribute.
		if ( type.useSchemaElement() )
			element = type.getSchemaElement();
		
		this.type = type;
		this.documentation = documentation;
	}

	public Part( String name, SchemaElement element, String documentation )
		throws SchemaException
	{
		this.name = name;
		this.element = element;
		this.type = element.getType();
		this.documentation = documentation;
	}

	public String toString()
	{
		if ( element != null )
			return "Part( name="+name+", element="+element+" )";
		else	
			return "Part( name="+name+", type="+type+" )";
	}

	public String getName()
	{
		return name;
	}
	
	public Message getMessage()
	{
		return message;
	}
	
	public void setMessage( Message message )
	{
		this.message = message;
	}
	
	public Type getType()
	{
		return type;
	}

	public void setType( Type type )
	{
		this.type = type;
	}
	
	public SchemaElement getSchemaElement()
	{
		return element;
	}
	

	public void writeWSDL( Element parent )
	{
		String wsdlNS = parent.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" );
		Element node = parent.addElement( wsdlNS, "part" );
		
		node.setAttribute( "name", name );
		
		if ( documentation != null )
			node.addElement( wsdlNS, "documentation" ).setText( documentation );
		
		// Names are resolved against the new part node, so their prefixes are those in scope at
		// that node.
		if ( element != null )
			node.setAttribute( "element", element.getName( node ) );
		else	
			node.setAttribute( "type", type.getName( node ) );
	}

}
