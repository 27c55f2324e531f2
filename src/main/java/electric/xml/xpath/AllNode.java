/*
 * Passes each child element of a Parent context to the next step, or to the result when this step
 * is last. Other contexts yield nothing.
 */
package electric.xml.xpath;

import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.XPathException;

/**
 * The step "*": all child elements.
 */
public class AllNode extends XPathNode
{
	public void addNodes( TMEXPath xpath, Node context, NodeList result ) throws XPathException
	{
		if( context instanceof Parent )
			addNextNodes( xpath, ((Parent) context).getElements(), result );
	}
}
