package electric.xml.xpath;

import electric.xml.Elements;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.XPathException;

/**
 * The empty step of "//": the context and all its descendant elements, in document order.
 */
public class WildNode extends XPathNode
{
	public void addNodes( TMEXPath xpath, Node context, NodeList result ) throws XPathException
	{
		// The context is added before its descendants, giving document order; the recursion goes
		// as deep as the tree.
		addNextNode( xpath, context, result );

		if( context instanceof Parent )
			for( Elements elements = ((Parent) context).getElements(); elements.hasMoreElements(); )
				addNodes( xpath, elements.next(), result );
	}
}
