/*
 * Passes each attribute of an element context to the next step, or to the result when this step is
 * last. Any other context yields nothing.
 */
package electric.xml.xpath;

import electric.xml.Element;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.XPathException;

/**
 * The step "@*": all attributes of the context element.
 */
public class AllAttributesNode extends XPathNode
{
	public void addNodes( TMEXPath xpath, Node context, NodeList result ) throws XPathException
	{
		if( context instanceof Element )
			addNextNodes( xpath, ((Element) context).getAttributeObjects(), result );
	}
}
