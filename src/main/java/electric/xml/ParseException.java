package electric.xml;

/**
 * Thrown when an XML document cannot be read; the message names the line of the error.
 */
public class ParseException extends Exception
{
	public ParseException( String message )
	{
		super( message );
	}
}
