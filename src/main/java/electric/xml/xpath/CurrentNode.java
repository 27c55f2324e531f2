/*
 * Hands the context node unchanged to the next step, or adds it to the result when this step is
 * last.
 */
package electric.xml.xpath;

import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.XPathException;

/**
 * The step ".": the context itself.
 */
public class CurrentNode extends XPathNode
{
	public void addNodes( TMEXPath xpath, Node context, NodeList result ) throws XPathException
	{
		addNextNode( xpath, context, result );
	}
}
