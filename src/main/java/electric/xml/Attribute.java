/*
 * Holds one attribute as a prefix, a local name and a value, splitting the qualified name with
 * Element.getParts so that getNodeName can rebuild "prefix:name". The parsing constructor reads
 * the name, '=' and a quoted value from a Lex, then hands the attribute to its element through
 * setAttribute. getNamespace resolves the prefix only while the element field is set. write emits
 * a leading space and a double-quoted value, escaped unless raw.
 */
package electric.xml;

import electric.util.IQNamed;
import electric.util.Lex;

import java.io.IOException;

/**
 * An attribute of an element, name="value". Namespace declarations (xmlns, xmlns:p) are kept
 * as ordinary attributes. getName() is the local name.
 */
public class Attribute extends Node implements IQNamed
{
	private String prefix;
	private String name;
	private String value;
	private boolean raw;
	Element element;

	public Attribute( String name, String value )
	{
		setName( name );
		this.value = value;
	}

	public Attribute( Attribute attribute )
	{
		// Copies the name, value and raw flag but not element, so the copy stays detached and
		// getNamespace returns null for it.
		this( attribute.getNodeName(), attribute.value );
		raw = attribute.raw;
	}

	/**
	 * Reads name="value" or name='value' and adds it to element.
	 */
	Attribute( Lex lex, Element element ) throws IOException
	{
		setName( lex.readToken() );

		// Rejects an empty local name before looking for '='.
		if( name.length() == 0 )
			throw new IOException( "attribute name expected" );

		lex.skipWhitespace();
		lex.readChar( '=' );
		lex.skipWhitespace();
		// The opening quote is remembered so that only the same kind of quote ends the value; 'say
		// "hi"' can therefore hold double quotes.
		int quote = lex.read();

		if( quote != '"' && quote != '\'' )
			throw new IOException( "quote expected for value of " + getNodeName() );

		value = lex.readToPattern( String.valueOf( (char) quote ), Lex.CONSUME | Lex.DECODE );
		element.setAttribute( this );
	}

	private void setName( String qname )
	{
		String[] parts = Element.getParts( qname );
		prefix = parts[ 0 ];
		name = parts[ 1 ];
	}

	public Object clone()
	{
		return new Attribute( this );
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns the namespace of a prefixed attribute, resolved from its element, or null.
	 */
	public String getNamespace()
	{
		// An unprefixed attribute gets null here, even under a default xmlns.
		return (prefix == null || element == null) ? null : element.getNamespace( prefix );
	}

	public String getValue()
	{
		return value;
	}

	public void setValue( String value )
	{
		this.value = value;
	}

	/**
	 * A raw value is written without escaping.
	 */
	public void setRaw( boolean raw )
	{
		this.raw = raw;
	}

	public boolean remove()
	{
		if( !super.remove() )
			return false;

		// After the base removal, clearing element stops prefix resolution and lets the attribute
		// be added to another element.
		list = null;
		element = null;
		return true;
	}

	public void write( NodeWriter writer ) throws IOException
	{
		writer.write( ' ' );
		writer.write( getNodeName() );
		writer.write( "=\"" );

		// The value is always written in double quotes, whatever quote it was read with, so a='x'
		// comes back as a="x".
		if( raw )
			writer.write( value );
		else
			Text.writeWithSubstitution( writer, value );

		writer.write( '"' );
	}

	// --------------------- org.w3c.dom.Node

	public short getNodeType()
	{
		return org.w3c.dom.Node.ATTRIBUTE_NODE;
	}

	public String getNodeName()
	{
		return prefix == null ? name : prefix + ':' + name;
	}

	public String getNodeValue()
	{
		return value;
	}

	public void setNodeValue( String value )
	{
		this.value = value;
	}

	public String getLocalName()
	{
		return name;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getNamespaceURI()
	{
		return getNamespace();
	}
}
