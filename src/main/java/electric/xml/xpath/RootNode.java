package electric.xml.xpath;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.Selection;
import electric.xml.XPathException;

/**
 * A leading "/": moves to the top of the tree, the document if there is one, otherwise a
 * stand-in parent whose only child is the topmost element.
 */
public class RootNode extends XPathNode
{
	public void addNodes( TMEXPath xpath, Node context, NodeList result ) throws XPathException
	{
		Node top = context;

		while( top.getParentNode() != null )
			top = (Node) top.getParentNode();

		// A tree with no document above it gets a Parent whose only child is its top element, so
		// the next step can match that element by name.
		if( top instanceof Element )
		{
			final Element element = (Element) top;

			top = new Parent()
			{
				public Elements getElements( String namespace, String name )
				{
					NodeList list = new NodeList();

					// A null name matches the element whatever its namespace.
					if( name == null || element.hasName( namespace, name ) )
						list.append( new Selection( element ) );

					return new Elements( list );
				}

				public Object clone()
				{
					return this;
				}
			};
		}

		addNextNode( xpath, top, result );
	}
}
