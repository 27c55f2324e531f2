package electric.wsdl;

/**
 *  a base exception for WSDL processing
 */
public class WSDLException extends Exception
{
	/**
	  * create a new WSDLException with given message
	  */
	public WSDLException( String message )
	{
		super( message );	
	}
	
	
	/**
	  * create a new WSDLException with given message
	  *	message is suffixed with the message of the wrapped exception
	  */
	public WSDLException( String message, Throwable e )
	{
		// The wrapped exception's message is appended after a space; if that message is null, the
		// text "null" is appended. The cause itself is not kept.
		super( message + ' ' + e.getMessage() );
	}
}
