package electric.xml;

import electric.util.Lex;

import java.io.IOException;

/**
 * An XML element: a name with an optional prefix, attributes and children. getName() is the
 * local name; the namespace of a prefix is found from the xmlns attributes of this element and
 * its ancestors.
 */
public class Element extends Parent
{
	static final String CDATA_START = "<![CDATA[";
	static final String CDATA_STOP = "]]>";

	private String prefix;
	private String name;
	protected NodeList attributes = new NodeList();

	public Element()
	{
	}

	public Element( String name )
	{
		setName( name );
	}

	/**
	 * Deep copy.
	 */
	public Element( Element element )
	{
		// The raw prefix and local name are copied, so the copy keeps the prefix exactly as it is
		// here.
		setName( element.prefix, element.name );

		// Each attribute goes through setAttribute, so the copy holds one attribute per name.
		for( Node node = element.attributes.first; node != null; node = node.next )
			setAttribute( new Attribute( (Attribute) node ) );

		copyChildren( element );
	}

	/**
	 * Reads an element, starting at its '&lt;', and adds it to parent.
	 */
	Element( Lex lex, Parent parent ) throws IOException
	{
		// This constructor marks the element as parsed, so its children are written back exactly
		// as they were read.
		super( parent );
		lex.readChar( '<' );
		setName( lex.readToken() );

		// An empty local name covers a missing name and also a name like "p:", which getParts
		// splits into { "p", "" }.
		if( name.length() == 0 )
			throw new IOException( "element name expected" );

		// An empty element ("/>") returns here with no children and no end tag to read. Otherwise
		// the loop ends at '>'.
		while( true )
		{
			lex.skipWhitespace();

			if( lex.peekString( "/>" ) )
			{
				lex.skip( 2 );
				return;
			}

			if( lex.peek() == '>' )
				break;

			new Attribute( lex, this );
		}

		lex.skip( 1 );
		StringBuffer extra = null; // text of CDATA sections, joined with the text around them

		// The loop stops at the first "</". The end-of-input check inside it turns a missing end
		// tag into an error instead of an endless loop.
		while( !lex.peekString( "</" ) )
		{
			if( lex.eof() )
				throw new IOException( "</" + getNodeName() + "> expected" );

			// CDATA text is joined with the text around it into one Text child. For example,
			// "a<![CDATA[b]]>c" gives a single Text "abc".
			if( lex.peekString( CDATA_START ) )
			{
				if( extra == null )
				{
					extra = new StringBuffer();

					// On the first CDATA of a run, text already added just before it is taken back
					// into extra and removed as a child.
					if( children.last instanceof Text )
					{
						extra.append( ((Text) children.last).string );
						children.last.remove();
					}
				}

				lex.skip( CDATA_START.length() );
				extra.append( lex.readToPattern( CDATA_STOP, Lex.CONSUME ) );
				continue;
			}

			if( lex.peek() != '<' )
			{
				// The pending CDATA text is passed in so that the plain text after it joins it. It
				// is used up here, so extra is reset.
				new Text( lex, extra, this );
				extra = null;
				continue;
			}

			// Before any markup, pending CDATA text becomes its own Text child, and addText
			// returns null to clear extra.
			extra = addText( extra );

			if( lex.peekString( Comment.START ) )
				new Comment( lex, this );
			else if( lex.peekString( Instruction.START ) )
				new Instruction( lex, this );
			else
				new Element( lex, this );
		}

		// CDATA right before the end tag, as in <a><![CDATA[x]]></a>, would be lost without this
		// flush.
		addText( extra );
		lex.skip( 2 );

		// The end tag must repeat the full prefixed name, so <p:a></a> is rejected.
		if( !lex.readToken().equals( getNodeName() ) )
			throw new IOException( "</" + getNodeName() + "> expected" );

		lex.skipWhitespace();
		lex.readChar( '>' );
	}

	/**
	 * This always returns null, so callers can write "extra = addText( extra )" to flush and clear
	 * in one step.
	 */
	private StringBuffer addText( StringBuffer text )
	{
		if( text != null )
			new Text( this ).string = text.toString();

		return null;
	}

	public Object clone()
	{
		return new Element( this );
	}

	// --------------------- names and namespaces

	/**
	 * Splits "prefix:local" into { prefix, local }; the prefix is null when there is none.
	 */
	public static String[] getParts( String qname )
	{
		// The split is at the first colon only. "a:b:c" gives { "a", "b:c" }, "x" gives { null,
		// "x" }, and ":x" gives { "", "x" }.
		int colon = qname.indexOf( ':' );
		return new String[]{ colon < 0 ? null : qname.substring( 0, colon ), qname.substring( colon + 1 ) };
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Sets the name, which may have a prefix ("p:local").
	 */
	public void setName( String name )
	{
		String[] parts = getParts( name );
		setName( parts[ 0 ], parts[ 1 ] );
	}

	public void setName( String prefix, String name )
	{
		// An empty prefix is stored as null, so getNodeName never produces ":name".
		this.prefix = (prefix == null || prefix.length() == 0) ? null : prefix;
		this.name = name;
	}

	/**
	 * Tests the local name and, unless namespace is null, the namespace.
	 */
	public boolean hasName( String namespace, String name )
	{
		// name must not be null.
		return name.equals( this.name ) && (namespace == null || namespace.equals( getNamespace() ));
	}

	/**
	 * Returns the namespace of this element, or "" when it has none.
	 */
	public String getNamespace()
	{
		String namespace = getNamespace( prefix );
		return namespace == null ? "" : namespace;
	}

	/**
	 * Returns the namespace bound to prefix here (null or "" for the default namespace), or null
	 * when it is not bound.
	 */
	public String getNamespace( String prefix )
	{
		// The nearest declaration wins. The walk stops at the first parent that is not an Element.
		String declaration = (prefix == null || prefix.length() == 0) ? "xmlns" : "xmlns:" + prefix;

		for( Parent node = this; node instanceof Element; node = node.parent )
		{
			String namespace = ((Element) node).getAttribute( declaration );

			// A value of "" (as in xmlns="") is returned and stops the walk, so it hides any outer
			// default namespace.
			if( namespace != null )
				return namespace;
		}

		return null;
	}

	/**
	 * Returns a prefix bound to namespace here, or null; the default namespace is not counted.
	 */
	public String getNamespacePrefix( String namespace )
	{
		for( Parent node = this; node instanceof Element; node = node.parent )
			for( Node attribute = ((Element) node).attributes.first; attribute != null; attribute = attribute.next )
			{
				String prefix = ((Attribute) attribute).getPrefix();
				String local = ((Attribute) attribute).getName();

				// The last test skips a prefix that a nearer element redeclares to a different
				// namespace, as seen from this element.
				if( "xmlns".equals( prefix ) && namespace.equals( ((Attribute) attribute).getValue() ) && namespace.equals( getNamespace( local ) ) )
					return local;
			}

		return null;
	}

	/**
	 * Declares prefix for namespace on this element; an empty prefix sets the default namespace.
	 */
	public void setNamespace( String prefix, String namespace )
	{
		setAttribute( (prefix == null || prefix.length() == 0) ? "xmlns" : "xmlns:" + prefix, namespace );
	}

	/**
	 * Resolves "prefix:local" here to "namespace:local", or to "local" with no namespace.
	 */
	public String getQName( String qname )
	{
		String[] parts = getParts( qname );
		String namespace = getNamespace( parts[ 0 ] );
		// With xmlns:p="urn:x" in scope, "p:item" gives "urn:x:item". An unbound prefix or an
		// empty namespace gives just "item".
		return (namespace == null || namespace.length() == 0) ? parts[ 1 ] : namespace + ':' + parts[ 1 ];
	}

	/**
	 * Returns the topmost ancestor element, which is this element when it has no parent element.
	 */
	public Element getRoot()
	{
		Element root = this;

		while( root.parent instanceof Element )
			root = (Element) root.parent;

		return root;
	}

	// --------------------- attributes

	private Attribute getAttributeObject( String name )
	{
		// This matches the full name, prefix included.
		for( Node node = attributes.first; node != null; node = node.next )
			if( node.getNodeName().equals( name ) )
				return (Attribute) node;

		return null;
	}

	/**
	 * Returns the value of the attribute with this name (prefix included), or null.
	 */
	public String getAttribute( String name )
	{
		Attribute attribute = getAttributeObject( name );
		return attribute == null ? null : attribute.getValue();
	}

	/**
	 * Like getAttribute, but an unprefixed name also matches a prefixed attribute of that local
	 * name (e.g. "arrayType" reads wsdl:arrayType); namespace declarations never match.
	 */
	public String getAttributeValue( String name )
	{
		String value = getAttribute( name );
		// The loop runs only when the exact lookup failed and name has no colon. The first
		// matching attribute wins.
		for( Node node = attributes.first; value == null && name.indexOf( ':' ) == -1 && node != null; node = node.next )
			if( name.equals( ((Attribute) node).getName() ) && !node.getNodeName().startsWith( "xmlns" ) )
				value = ((Attribute) node).getValue();

		return value;
	}

	public String getAttributeValue( String namespace, String name )
	{
		// namespace must not be null.
		for( Node node = attributes.first; node != null; node = node.next )
			if( name.equals( ((Attribute) node).getName() ) && namespace.equals( ((Attribute) node).getNamespace() ) )
				return ((Attribute) node).getValue();

		return null;
	}

	public String getAttributeValue( XPath xpath )
	{
		Attribute attribute = xpath.getAttribute( this );
		return attribute == null ? null : attribute.getValue();
	}

	public boolean hasAttribute( String name )
	{
		return getAttributeObject( name ) != null;
	}

	/**
	 * Returns all attributes, namespace declarations included.
	 */
	public Attributes getAttributeObjects()
	{
		NodeList list = new NodeList();

		for( Node node = attributes.first; node != null; node = node.next )
			list.append( new Selection( node ) );

		return new Attributes( list );
	}

	public void setAttribute( String name, String value )
	{
		setAttribute( new Attribute( name, value ) );
	}

	public void setAttribute( String prefix, String name, String value )
	{
		setAttribute( (prefix == null || prefix.length() == 0) ? name : prefix + ':' + name, value );
	}

	/**
	 * Adds attribute, or puts it in the place of the attribute with the same name.
	 */
	public void setAttribute( Attribute attribute )
	{
		Attribute old = getAttributeObject( attribute.getNodeName() );

		if( old == null )
			attributes.append( attribute );
		else
		{
			// The new attribute is linked after the old one before the old one is removed, so it
			// takes over the old position.
			old.setNextSiblingNode( attribute );
			old.remove();
		}

		// The element is set on both paths, appended or replaced.
		attribute.element = this;
	}

	// --------------------- children and text

	public Text addText( String text )
	{
		return addText( new Text( text ) );
	}

	public Text addText( Text text )
	{
		return (Text) addChild( text );
	}

	/**
	 * Replaces the text children with text; returns this element.
	 */
	public Element setText( String text )
	{
		for( Node node = children.first, next; node != null; node = next )
		{
			// next is read before remove, so the walk goes on after the node is unlinked.
			next = node.next;

			if( node instanceof Text )
				node.remove();
		}

		// A null text only removes the existing text.
		if( text != null )
			addText( text );

		return this;
	}

	public Element setText( String name, String text )
	{
		return setElement( name ).setText( text );
	}

	/**
	 * Returns the child element with that name, adding it if there is none.
	 */
	public Element setElement( String name )
	{
		Element element = getElement( name );
		return element != null ? element : addElement( name );
	}

	/**
	 * Returns the text of this element's text children, or null if it has none.
	 */
	public String getString()
	{
		// This stays null when there are no Text children, so "no text" (null) can be told apart
		// from empty text ("").
		StringBuilder text = null;

		for( Node node = children.first; node != null; node = node.next )
			if( node instanceof Text )
				text = (text == null ? new StringBuilder() : text).append( ((Text) node).string );

		return text == null ? null : text.toString();
	}

	/**
	 * Returns the text of the child element with that name, or null if there is no such child.
	 */
	public String getString( String name )
	{
		Element element = getElement( name );
		return element == null ? null : element.getString();
	}

	public String getTextString()
	{
		return getString();
	}

	public String getTextString( String name )
	{
		return getString( name );
	}

	public String getTextString( XPath xpath )
	{
		Element element = getElement( xpath );
		return element == null ? null : element.getString();
	}

	public String getTrimTextString( String name )
	{
		String text = getString( name );
		return text == null ? null : text.trim();
	}

	/**
	 * True when the child element's text is "true" or "yes".
	 */
	public boolean getBoolean( String name )
	{
		String text = getTrimTextString( name );
		// A missing child gives false. The test ignores case and surrounding whitespace.
		return "true".equalsIgnoreCase( text ) || "yes".equalsIgnoreCase( text );
	}

	public int getInt( String name )
	{
		// This throws NumberFormatException when the child is missing or its text is not a number.
		return Integer.parseInt( getTrimTextString( name ) );
	}

	// --------------------- writing

	public void write( NodeWriter writer ) throws IOException
	{
		writer.writeIndent();
		writer.write( '<' );
		writer.write( getNodeName() );

		for( Node node = attributes.first; node != null; node = node.next )
			node.write( writer );

		if( children.isEmpty() )
		{
			// Whether an empty element is written as "<a></a>" or "<a/>" is chosen by the writer.
			writer.write( writer.getExpandEmptyElements() ? "></" + getNodeName() + '>' : "/>" );
			return;
		}

		writer.write( '>' );
		writeChildren( writer, true );
		writer.write( "</" );
		writer.write( getNodeName() );
		writer.write( '>' );
	}

	// --------------------- org.w3c.dom.Node

	public short getNodeType()
	{
		return org.w3c.dom.Node.ELEMENT_NODE;
	}

	public String getNodeName()
	{
		return prefix == null ? name : prefix + ':' + name;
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
		String namespace = getNamespace();
		// An empty namespace is reported as null, as the DOM does.
		return namespace.length() == 0 ? null : namespace;
	}

	public boolean hasAttributes()
	{
		return !attributes.isEmpty();
	}

	public org.w3c.dom.NamedNodeMap getAttributes()
	{
		return attributes;
	}
}
