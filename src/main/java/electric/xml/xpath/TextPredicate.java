/*
 * Parses a step such as item[text='abc'] or item[text!='abc'] into a quoted text and a negation
 * flag. It then keeps those child elements of the context node whose string value equals that
 * text, or differs from it for "!=", and whose name matches, and passes them to the following
 * steps.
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
 * represents a path node of the form  "node[text=value]"
 */
public class TextPredicate extends NameNode
{
	private String text;
	
	private boolean not;
	
/**
 * construct a new TextPredicate
 *
 */
public TextPredicate( String nodeName )
	throws XPathException
{
	try
	{
		int startBrace = nodeName.indexOf('[');
		if ( startBrace > 0 )
		{
			setName( nodeName.substring( 0, startBrace ) );
		}
		
		// Only the first '=' in the whole token is located; the characters between the brace and
		// it are not checked, apart from a '!' just before it.
		int equals = nodeName.indexOf('=');
		
		if ( equals == -1 )
		{
			throw new XPathException( "missing = in "+nodeName);
		}
		
		if ( nodeName.charAt(equals-1) == '!' )
		{
			not = true;
		}
		
		Lex lex = new Lex( nodeName.substring( equals+1 ) );
		
		lex.skipWhitespace();
		
		switch ( lex.read() )
		{
			case '"':
				text = lex.readToPattern( "\"", 66 );
				break;
			case '\'':
				text = lex.readToPattern( "'", 66 );
				break;
			default:
				throw new XPathException( "missing quote at start of text value" );
		}
			
		lex.readChar( ']' );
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

		String other = element.getString();		
		// Elements with no string value are skipped, so they never match, even under "!=".
		if ( other == null )
		{
			continue;
		}
		
		if ( not ? !text.equals( other ) : text.equals( other ) )
		{
			// Unlike the attribute predicate, this name test resolves the namespace against the
			// child element itself.
			if ( name == null )
			{
				list.append( new Selection(element) );
			}
			else if ( element.hasName( getNamespace( xpath, element ), name ) )
			{
				list.append( new Selection(element) );			
			}
		}
	}
	
	addNextNodes( xpath, new Nodes(list), result );
}


}
