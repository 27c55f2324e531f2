package electric.xml;

/**
 * Thrown when an XPath expression is malformed or cannot be evaluated. It is unchecked, so
 * XPaths can be built in field initialisers.
 */
public class XPathException extends RuntimeException
{
	public XPathException( String message )
	{
		super( message );
	}
}
