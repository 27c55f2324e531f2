package electric.xml.xpath;

import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.XPathException;

/**
 * The step "..": the parent of the context, if it has one.
 */
public class ParentNode extends XPathNode
{
	public void addNodes( TMEXPath xpath, Node context, NodeList result ) throws XPathException
	{
		// The topmost node has no parent, so ".." from it yields nothing.
		if( context.getParentNode() != null )
			addNextNode( xpath, (Node) context.getParentNode(), result );
	}
}
