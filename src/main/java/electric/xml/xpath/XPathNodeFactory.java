/*
 * Splits an XPath string at '/' into a list of step nodes, one per token, and picks each step's
 * kind from the token's shape. A leading '/' adds a root step first, and an empty path gives an
 * empty list.
 */
package electric.xml.xpath;

import electric.util.Lex;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.XPathException;

import java.io.IOException;

public final class XPathNodeFactory
{
	
/**
 * splits a string into nodes for xpath processing
 *
 */
public synchronized static NodeList newNodes( String xpath )
	throws XPathException
{
	try
	{
		NodeList nodes = new NodeList();
		Lex lex = new Lex( xpath, "/", 19 );
	
		if ( lex.peek() == '/' )
		{
			nodes.append( new RootNode() );
			lex.read();
		}
		
		if ( lex.eof() )
		{
			return nodes;
		}
		
		String token = lex.readToken();
		nodes.append( newNode(token) );
		
		// Each ordinary token must be followed by one '/' separator; a token that is itself "/",
		// as with the second slash of "a//b", stands as its own separator and becomes a wild step.
		while ( !lex.eof() )
		{
			if ( !token.equals("/") )
			{
				lex.readChar( '/' );
			}
					
			token = lex.readToken();
			nodes.append( newNode(token) );
		}
	
		return nodes;
	}
	catch ( IOException e )
	{
		throw new XPathException( e.toString() );
	}	
}

private static Node newNode( String token )
	throws XPathException
{
	if ( token.equals("..") )
	{
		return new ParentNode();
	}
	else if ( token.equals(".") )
	{
		return new CurrentNode();
	}
	else if ( token.equals("/") )
	{
		return new WildNode();
	}
	else if ( token.equals("*") )
	{
		return new AllNode();
	}
	else if ( token.equals("@*") )
	{
		return new AllAttributesNode();
	}
	else if ( token.startsWith("@") )
	{
		return new AttributeNode(token);
	}
	else if ( token.indexOf("[@") != -1 )
	{
		return new AttributePredicate(token);
	}
	else if ( token.indexOf("[text") != -1 )
	{
		return new TextPredicate(token);
	}
	else if ( token.indexOf("[") != -1 )
	{
		return new IndexPredicate(token);
	}
	
	return new NameNode(token);	
}


}
