package electric.xml.xpath;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.XPathException;

/**
 * A name step, "name" or "prefix:name": the child elements with that name. Without a prefix
 * any namespace matches.
 */
public class NameNode extends XPathNode
{
	String prefix;
	String name;

	public NameNode()
	{
	}

	public NameNode( String name )
	{
		setName( name );
	}

	void setName( String name )
	{
		String[] parts = Element.getParts( name );
		prefix = parts[ 0 ];
		this.name = parts[ 1 ];
	}

	/**
	 * Returns the namespace of this step's prefix, from the xpath or else from the declarations
	 * in scope at node; null when there is no prefix.
	 */
	String getNamespace( TMEXPath xpath, Node node ) throws XPathException
	{
		if( prefix == null )
			return null;

		// Bindings given to the xpath win over those declared in the document.
		String namespace = xpath.getNamespace( prefix );

		if( namespace == null && node instanceof Parent )
		{
			// For a document the declarations of its first element are used.
			Element element = (node instanceof Element) ? (Element) node : ((Parent) node).getFirstElement();
			namespace = (element == null) ? null : element.getNamespace( prefix );
		}

		// An unbound prefix is an error, not a step that matches nothing.
		if( namespace == null )
			throw new XPathException( "namespace prefix " + prefix + " is not bound" );

		return namespace;
	}

	public void addNodes( TMEXPath xpath, Node context, NodeList result ) throws XPathException
	{
		if( context instanceof Parent )
			addNextNodes( xpath, ((Parent) context).getElements( getNamespace( xpath, context ), name ), result );
	}
}
