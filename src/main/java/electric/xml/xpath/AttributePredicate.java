/*
 * Parses one path step that carries an attribute test, such as item[@id='5'], item[@id!='5'] or
 * item[@id], into an attribute key, an optional quoted value and a negation flag. At evaluation it
 * keeps those child elements of the context node that pass the test and have a matching name, then
 * hands them to the following steps.
 */
package electric.xml.xpath;

import electric.util.Lex;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Nodes;
import electric.xml.Parent;
import electric.xml.Selection;
import electric.xml.XPathException;

import java.io.IOException;

/**
 * represents a path node of the form  "node[@ name=value]"
 */
public class AttributePredicate extends NameNode
{
	private String key;
	/**
	 * Null when the predicate has no '=', which makes the test a presence check.
	 */
	private String value;

	/**
	 * Set for "!="; an element without the attribute then matches too, because value.equals(null)
	 * is false.
	 */
	private boolean not;
	
/**
 * construct a new AttributePredicate
 *
 */
public AttributePredicate( String nodeName )
	throws XPathException
{
	try
	{
		int startBrace = nodeName.indexOf('[');
		// A brace at index 0 leaves the name unset, so any element name is accepted.
		if ( startBrace > 0 )
		{
			setName( nodeName.substring( 0, startBrace ) );
		}
		
		// Skips "[@"; for item[@id='5'] the brace is at 4, the key starts at 6 and '=' is found at
		// 8, giving key "id".
		int startQuote = startBrace + 2;
		int equals = nodeName.indexOf('=',startQuote );
		
		if ( equals == -1 )
		{
			int endBrace = nodeName.indexOf(']',startQuote);
			if ( endBrace == -1 )
			{
				throw new XPathException( "missing ] in "+nodeName );
			}
			
			key = nodeName.substring( startQuote, endBrace ).trim();
		}
		else
		{
			if ( nodeName.charAt(equals-1) == '!' )
			{
				not = true;
				// For item[@id!='5'] the '=' is at 9, so the key stops before the '!' at 8.
				key = nodeName.substring( startQuote, equals-1 ).trim();
			}
			else
			{
				key = nodeName.substring( startQuote, equals ).trim();
			}
			
			Lex lex = new Lex( nodeName.substring( equals+1 ) );
			
			lex.skipWhitespace();
			
			switch ( lex.read() )
			{
				case '"':
					value = lex.readToPattern( "\"", 66 );
					break;
				case '\'':
					value = lex.readToPattern( "'", 66 );
					break;
				default:
					throw new XPathException( "missing quote at start of attribute value" );
			}
		
			lex.readChar( ']' );
		}
	}
	catch ( IOException e )
	{
		throw new XPathException( e.toString() );
	}
}

/**
 * find nodes that match from the given context node
 *
 */
public void addNodes( TMEXPath xpath, Node parent, NodeList result )
	throws XPathException
{
	NodeList list = new NodeList();
	
	Elements elements = ((Parent) parent).getElements();
	while ( elements.hasMoreElements() )
	{
		Element element = elements.next();
		
		String other = element.getAttributeValue( key );
		// without a value, the predicate only tests that the attribute is present
		if ( value == null ? other != null : ( not ? !value.equals(other) : value.equals(other) ) )
		{
			// The namespace for the name test is resolved against the context parent, not against
			// the child element.
			if ( name == null )
			{
				list.append( new Selection(element) );
			}
			else if ( element.hasName( getNamespace( xpath, parent ), name ) )
			{
				list.append( new Selection(element) );			
			}
		}
	}
	
	addNextNodes( xpath, new Nodes(list), result );
}


}
