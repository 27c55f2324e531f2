package electric.util.jms;

import electric.util.io.Streams;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JMSUtil provides a utility to retrieve JMS resources from a JNDI context. If
 * no properties are supplied, the default initial context is used, otherwise
 * the context is created from the supplied properties.
 * 
 * JMSUtil also provides a utility to convert incoming JMS byte messages to byte
 * arrays.
 * 
 */
public final class JMSUtil
{
	/**
	 * Created by the first lookup and reused by every later lookup until cleanup() sets it back to
	 * null.
	 */
	private static InitialContext jndiContext;

	/**
	 * Looks up a QueueConnectionFactory in the JNDI context
	 * 
	 * @param name
	 * @param props
	 * @return QueueConnectionFactory
	 * @throws NamingException
	 */
	public static QueueConnectionFactory lookupQConnFactory( String name,
			Hashtable props ) throws NamingException
	{
		return (QueueConnectionFactory)jndiLookup( name, props );
	}

	/**
	 * Looks up a Queue in the JNDI context
	 * 
	 * @param name
	 * @param props
	 * @return Queue
	 * @throws NamingException
	 */
	public static Queue lookupQ( String name, Hashtable props )
			throws NamingException
	{
		return (Queue)jndiLookup( name, props );
	}

	/**
	 * Looks up generically in a JNDI context. The context is created on first
	 * use; if no properties are passed, the default initial context is used,
	 * otherwise one will be created using the properties.
	 * 
	 * @param name
	 * @param props
	 * @return Object
	 * @throws NamingException
	 */
	public static Object jndiLookup( String name, Hashtable props )
			throws NamingException
	{
		// Props only matter when the context is created; once a context exists, later props are
		// ignored.
		if ( jndiContext == null )
		{
			if ( props == null )
				jndiContext = new InitialContext();
			else
				jndiContext = new InitialContext( props );
		}
		// Lookups on the shared context are serialized.
		synchronized ( jndiContext )
		{
			return jndiContext.lookup( name );
		}
	}

	/**
	 * Returns a byte array from BytesMessage
	 * 
	 * @param b
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] getMessageBytes( BytesMessage b ) throws IOException
	{
		// Reads the whole message body into a single array.
		return Streams.readFully( new MessageInputStream( b ) );
	}

	/**
	 * Merges the props in srcProps into destProps.
	 * 
	 * @param srcProps
	 * @param destProps
	 */
	public static void mergeProps( Hashtable srcProps, Hashtable destProps )
	{
		if ( srcProps == null )
			return;

		// Keys already in destProps are overwritten by srcProps values; destProps must be non-null
		// whenever srcProps is.
		Enumeration enumeration = srcProps.keys();
		while ( enumeration.hasMoreElements() )
		{
			Object key = enumeration.nextElement();
			destProps.put( key, srcProps.get( key ) );
		}
	}
	
	/**
	 * Closes the JNDI context.
	 */
	public static void cleanup() throws NamingException {
		if (jndiContext != null) {
			synchronized(jndiContext) {
				jndiContext.close();
				// Clearing the field lets the next lookup build a new context, possibly from
				// different props.
				jndiContext = null;
			}
		}
	}
}
