package electric.xml;

import java.io.IOException;

/**
 * A node with children: the element and child API shared by Element, Document and DocType.
 * Element lookups by name use the local name; a null namespace matches any namespace.
 */
public abstract class Parent extends Child
{
	protected NodeList children = new NodeList();
	/**
	 * True for parsed nodes and their copies: their children are written exactly as they are.
	 */
	boolean parsed;

	protected Parent()
	{
	}

	protected Parent( Parent parent )
	{
		super( parent );
		// Only the parsing constructors set parsed. Nodes built through the API keep false and get
		// laid out when written.
		parsed = true;
	}

	/**
	 * Appends a deep copy of each child of other.
	 */
	protected void copyChildren( Parent other )
	{
		// The parsed flag is copied, so a copy is written with the same layout as its source.
		parsed = other.parsed;

		for( Node node = other.children.first; node != null; node = node.next )
			addChild( (Child) ((Child) node).clone() );
	}

	/**
	 * Appends child, moving it here if it is already in a tree.
	 */
	public Child addChild( Child child )
	{
		children.append( child );
		child.parent = this;
		return child;
	}

	public Comment addComment( String text )
	{
		return (Comment) addChild( new Comment( text ) );
	}

	public Element addElement()
	{
		return addElement( new Element() );
	}

	public Element addElement( String name )
	{
		return addElement( new Element( name ) );
	}

	public Element addElement( String prefix, String name )
	{
		Element element = new Element();
		element.setName( prefix, name );
		return addElement( element );
	}

	public Element addElement( Element element )
	{
		return (Element) addChild( element );
	}

	public Element insertElement( String name )
	{
		return insertElement( new Element( name ) );
	}

	public Element insertElement( String prefix, String name )
	{
		Element element = new Element();
		element.setName( prefix, name );
		return insertElement( element );
	}

	private Element insertElement( Element element )
	{
		children.insert( element );
		element.parent = this;
		return element;
	}

	/**
	 * Returns the child elements named name (namespace null) or with the given namespace and
	 * name, or all of them when name is null. The result is a snapshot, so the caller may change
	 * the tree while reading it.
	 */
	public Elements getElements( String namespace, String name )
	{
		NodeList list = new NodeList();

		// Selections are used so each element stays in its own children list. This is what makes
		// the result a snapshot.
		for( Node node = children.first; node != null; node = node.next )
			if( node instanceof Element && (name == null || ((Element) node).hasName( namespace, name )) )
				list.append( new Selection( node ) );

		return new Elements( list );
	}

	public Elements getElements()
	{
		return getElements( null, null );
	}

	public Elements getElements( String name )
	{
		return getElements( null, name );
	}

	public Elements getElements( XPath xpath )
	{
		return xpath.getElements( this );
	}

	public Element getElement( String namespace, String name )
	{
		// first() gives null when nothing matches.
		return getElements( namespace, name ).first();
	}

	public Element getElement( String name )
	{
		return getElement( null, name );
	}

	public Element getElement( XPath xpath )
	{
		return xpath.getElement( this );
	}

	public Element getFirstElement()
	{
		return getElement( null, null );
	}

	public boolean hasElement( String name )
	{
		return getElement( name ) != null;
	}

	public boolean hasChildren()
	{
		return !children.isEmpty();
	}

	/**
	 * Removes the first child element with that name and returns it, or null if there is none.
	 */
	public Element removeElement( String name )
	{
		Element element = getElement( name );

		if( element != null )
			element.remove();

		return element;
	}

	public Elements removeElements( String name )
	{
		Elements elements = getElements( name );

		// Removing during the walk works because the enumeration follows the snapshot list.
		while( elements.hasMoreElements() )
			elements.next().remove();

		// A new enumeration is built over the same list, since the old one is used up.
		return new Elements( elements.list );
	}

	/**
	 * Writes the children. The children of a parsed node, or of one that holds text, are written
	 * exactly as they are, with output indenting switched off below this node. Otherwise, unless
	 * the indent is negative, each child goes on its own line, one step deeper when nested.
	 */
	protected void writeChildren( NodeWriter writer, boolean nested ) throws IOException
	{
		int indent = writer.getIndent();
		// A negative indent means indenting is off.
		boolean layout = indent >= 0 && !parsed;

		// Any Text child turns layout off, because added line breaks and indents would change the
		// text.
		for( Node node = children.first; node != null && layout; node = node.next )
			layout = !(node instanceof Text);

		// An indent of -1 turns indenting off for the whole subtree. It is restored after the
		// children are written.
		if( !layout )
			writer.setIndent( -1 );
		else if( nested )
			writer.increaseIndent();

		for( Node node = children.first; node != null; node = node.next )
		{
			// At top level (nested false), the first child gets no leading line break.
			if( layout && (nested || node != children.first) )
				writer.writeEOL();

			node.write( writer );
		}

		writer.setIndent( indent );

		// The end tag goes on its own line at this node's indent, which was just restored.
		if( layout && nested )
		{
			writer.writeEOL();
			writer.writeIndent();
		}
	}

	// --------------------- org.w3c.dom.Node

	public boolean hasChildNodes()
	{
		return hasChildren();
	}

	public org.w3c.dom.NodeList getChildNodes()
	{
		return children;
	}

	public org.w3c.dom.Node getFirstChild()
	{
		return children.first;
	}

	public org.w3c.dom.Node getLastChild()
	{
		return children.last;
	}

	public String getTextContent()
	{
		StringBuilder text = new StringBuilder();

		for( Node node = children.first; node != null; node = node.next )
			if( node instanceof Text || node instanceof Element )
				text.append( node.getTextContent() );

		return text.toString();
	}

	public org.w3c.dom.Node appendChild( org.w3c.dom.Node child )
	{
		return addChild( (Child) child );
	}

	public org.w3c.dom.Node insertBefore( org.w3c.dom.Node child, org.w3c.dom.Node reference )
	{
		// A null reference appends, as in DOM insertBefore.
		if( reference == null )
			return addChild( (Child) child );

		((Child) reference).setPreviousSiblingChild( (Child) child );
		return child;
	}

	public org.w3c.dom.Node removeChild( org.w3c.dom.Node child )
	{
		((Child) child).remove();
		return child;
	}

	public org.w3c.dom.Node replaceChild( org.w3c.dom.Node child, org.w3c.dom.Node old )
	{
		insertBefore( child, old );
		// The old child is returned after the new one has taken its place.
		return removeChild( old );
	}
}
