/*
 * Matches the attributes of an element context by local name and, when the step has a prefix, by
 * the namespace that prefix resolves to.
 */
package electric.xml.xpath;

import electric.xml.Attribute;
import electric.xml.Attributes;
import electric.xml.Element;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.XPathException;

/**
 * The step "@name" or "@prefix:name": the attribute of the context element with that name.
 */
public class AttributeNode extends NameNode
{
	public AttributeNode( String token )
	{
		// Drops the leading @ before the name is split into a prefix and a local part.
		super( token.substring( 1 ) );
	}

	public void addNodes( TMEXPath xpath, Node context, NodeList result ) throws XPathException
	{
		if( !(context instanceof Element) )
			return;

		String namespace = getNamespace( xpath, context );

		for( Attributes attributes = ((Element) context).getAttributeObjects(); attributes.hasMoreElements(); )
		{
			Attribute attribute = attributes.next();

			// Without a prefix only unprefixed attributes match, whereas a name step without a
			// prefix matches elements in any namespace.
			if( name.equals( attribute.getName() ) && (namespace == null ? attribute.getPrefix() == null : namespace.equals( attribute.getNamespace() )) )
				addNextNode( xpath, attribute, result );
		}
	}
}
