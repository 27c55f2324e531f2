package electric.xml.xpath;

import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Nodes;
import electric.xml.Selection;
import electric.xml.XPathException;

/**
 * One step of a parsed XPath. The steps of a path are chained through next; each step finds its
 * nodes from a context node and hands them to the next step, and the last step adds them to the
 * result. Steps are shared between evaluations, so they keep no evaluation state.
 */
public abstract class XPathNode extends Node
{
	public abstract void addNodes( TMEXPath xpath, Node context, NodeList result ) throws XPathException;

	void addNextNode( TMEXPath xpath, Node node, NodeList result ) throws XPathException
	{
		// A node reached by two paths is appended twice; duplicates are not removed here.
		if( next == null )
			result.append( new Selection( node ) );
		else
			((XPathNode) next).addNodes( xpath, node, result );
	}

	void addNextNodes( TMEXPath xpath, Nodes nodes, NodeList result ) throws XPathException
	{
		while( nodes.hasMoreElements() )
			addNextNode( xpath, nodes.next(), result );
	}
}
