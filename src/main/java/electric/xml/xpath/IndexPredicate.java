/*
 * Parses a token such as item[2] into a name and a 1-based index, then selects the child element
 * with that name at that position.
 */
package electric.xml.xpath;

import electric.xml.Elements;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.XPathException;

/**
 * The step "name[n]": the n-th child element with that name, counting from 1.
 */
public class IndexPredicate extends NameNode
{
	private final int index;

	public IndexPredicate( String token ) throws XPathException
	{
		int bracket = token.indexOf( '[' );

		// When [ is the first character, setName is skipped and the name stays null.
		if( bracket > 0 )
			setName( token.substring( 0, bracket ) );

		// A missing ] or a non-numeric index, e.g. item[x], throws from substring or parseInt and
		// is reported as an XPathException.
		try
		{
			index = Integer.parseInt( token.substring( bracket + 1, token.indexOf( ']', bracket ) ).trim() );
		}
		catch( RuntimeException exception )
		{
			throw new XPathException( "bad index in " + token );
		}
	}

	public void addNodes( TMEXPath xpath, Node context, NodeList result ) throws XPathException
	{
		if( !(context instanceof Parent) )
			return;

		Elements elements = ((Parent) context).getElements( getNamespace( xpath, context ), name );

		// Counting runs through every match, so an index of 0, a negative index or one past the
		// end selects nothing.
		for( int i = 1; elements.hasMoreElements(); i++ )
		{
			Node element = elements.next();

			if( i == index )
				addNextNode( xpath, element, result );
		}
	}
}
