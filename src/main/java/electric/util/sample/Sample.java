package electric.util.sample;

/**
 *  A sample service for testing and examples.
 */
public class Sample implements ISample
{
	/**
	 *  echoes the given message
	 */
	public String echoMessage( String message )
	{
		// The message is returned as given, so a null message comes back as null.
		return message;
	}
}
