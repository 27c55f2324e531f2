/*
 * Holds a named WSDL message and its ordered parts, built either from a message element or from
 * parts supplied in code, and writes them back as a message element with one part element each.
 * Each part points back to its message: the code-built constructor sets that link with setMessage,
 * while parsed parts receive it through the Part constructor.
 */
package electric.wsdl;

import electric.util.IQNamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Namespaces;
import electric.xml.io.schema.SchemaException;

import java.util.Vector;

public final class Message implements IQNamed
{
	
	private WSDL wsdl;
	private String namespace;
	private String name;
	/**
	 * Starts empty, so the no-argument instance reports zero parts instead of failing on null.
	 */
	private Part[] parts = new Part[0];
	
	public Message()
	{
	}
	
	public Message( WSDL wsdl, String namespace, String name, Part[] parts )
	{
		this.wsdl = wsdl;
		this.namespace = namespace;
		this.name = name;
		this.parts = parts;
		
		for ( int i=0; i<parts.length; i++ )
			parts[ i ].setMessage( this );
	}

	public Message( WSDL wsdl, String namespace, Element node )
		throws WSDLException, SchemaException
	{
		this.wsdl = wsdl;
		this.namespace = namespace;
		
		name = node.getAttributeValue( "name" );
		
		if ( name == null )
			throw new WSDLException( "<message> is missing name attribute" );
		
		// The array is sized from the element count and filled by calling next once per slot,
		// keeping document order.
		Elements children = node.getElements( "part" );

		parts = new Part[ children.size() ];
		
		for ( int i=0; i<parts.length; i++ )
			parts[ i ] = new Part( this, children.next() );
	}
	
	public String toString()
	{
		return "Message( "+namespace+":"+name+" )";
	}
	
	public WSDL getWSDL()
	{
		return wsdl;
	}
	
	public Namespaces getNamespaces()
	{
		return wsdl.getNamespaces();
	}
	
	public String getNamespace()
	{
		return namespace;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Linear search by exact name; when names repeat the first match wins, and null means no part
	 * has that name.
	 */
	public Part getPart( String name )
	{
		for ( int i=0; i<parts.length; i++ )
			if ( parts[ i ].getName().equals( name ) )
				return parts[i];
			
		return null;
	}

	public Part getPart( int index )
	{
		return parts[ index ];
	}

	public int getPartCount()
	{
		return parts.length;
	}

	public Part[] getParts()
	{
		return parts;
	}

	/**
	 * Appends each part's type in part order, letting a caller collect the types this message
	 * depends on.
	 */
	public void addDependencies( Vector v )
	{
		for ( int i = 0; i < parts.length; i++ )
			v.addElement( parts[ i ].getType() );
	}
	
	public void writeWSDL( Element parent )
	{
		String namespacePrefix = parent.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" );
		Element node = parent.addElement( namespacePrefix, "message" );
		
		node.setAttribute( "name", name );
		
		for ( int i = 0; i < parts.length; i++ )
			parts[ i ].writeWSDL( node );
	}
	
}
