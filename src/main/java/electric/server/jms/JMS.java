package electric.server.jms;

import electric.glue.config.GLUEConfig;
import electric.registry.Registry;
import electric.server.IServer;
import electric.server.Servers;
import electric.soap.SOAPException;
import electric.soap.SOAPHandler;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.jms.JMSUtil;
import electric.util.log.Log;
import electric.util.product.Product;

import java.util.Vector;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * The SOAP-over-JMS server, the JMS twin of server.http.HTTP. A server url such as jms:///app1
 * names the queue "app1", looked up through JNDI together with the queue connection factory named
 * by the property electric.jms.connectionFactory (application context, then system; default
 * "QueueConnectionFactory"); the JNDI environment comes from jndi.properties or the java.naming
 * system properties. Each request is a BytesMessage holding the SOAP envelope; its string
 * property "path" gives the service path below the registry path (as the path info of an HTTP
 * request does) and a property "Optimized" marks an optimized message. The response goes to the
 * request's JMSReplyTo queue, correlated by the request's message id.
 */
public final class JMS extends SOAPHandler implements IServer, MessageListener
{
	private static final long ERROR_EVENT = Log.getCode( "ERROR" );
	private static final String FACTORY_PROPERTY = "electric.jms.connectionFactory";
	/**
	 * The servers started here, in start order; shutdown closes all of them and removes them from
	 * this list.
	 */
	private static final Vector servers = new Vector();

	private XURL path;
	private String root;
	private QueueConnection connection;
	private QueueSession session;

	/**
	 * startup a jms server receiving on the queue named by the url, publishing the services
	 * beneath the registry path.
	 *
	 * @param url the server url, e.g. jms:///app1
	 * @param registryPath the registry root; null means "/"
	 */
	public static synchronized void startup( String url, String registryPath ) throws Exception
	{
		// This runs before the constructor, because the constructor starts the connection and
		// requests may arrive at once.
		GLUEConfig.runAsServer( true );
		Product.startup();
		JMS server = new JMS( url, registryPath );
		servers.addElement( server );
		// The server is registered only after its connection has started, so a constructor that
		// throws leaves nothing registered.
		Servers.addServer( url, server );
	}

	/**
	 * shutdown all jms servers and close the JNDI context
	 */
	public static synchronized void shutdown() throws Exception
	{
		// Each server is removed before its connection is closed, so a close that throws still
		// leaves the other servers listed for a later shutdown.
		while( !servers.isEmpty() )
		{
			JMS server = (JMS) servers.remove( 0 );
			server.connection.close();
		}

		// Cleanup is reached only if every close succeeded.
		JMSUtil.cleanup();
	}

	private JMS( String url, String registryPath ) throws Exception
	{
		path = new XURL( url );
		root = registryPath == null ? "/" : Strings.splice( registryPath, "/" );
		String queueName = path.getFile().startsWith( "/" ) ? path.getFile().substring( 1 ) : path.getFile();
		// The application property wins over the system property, and the system property wins
		// over the default.
		String factoryName = Context.application().getStringProperty( FACTORY_PROPERTY, Context.getSystemProperty( FACTORY_PROPERTY, "QueueConnectionFactory" ) );

		Queue queue = JMSUtil.lookupQ( queueName, null );
		connection = JMSUtil.lookupQConnFactory( factoryName, null ).createQueueConnection();
		// The session is not transacted and acknowledges automatically: a request is acknowledged
		// when onMessage returns, whether or not a reply was sent.
		session = connection.createQueueSession( false, Session.AUTO_ACKNOWLEDGE );
		session.createReceiver( queue ).setMessageListener( this );
		// Delivery starts only here, after the listener is in place.
		connection.start();
	}

	/**
	 * Handles one request on the session's delivery thread and sends the response, if the request
	 * names a reply queue.
	 */
	public void onMessage( Message message )
	{
		try
		{
			// The request is handled even when there is no reply queue; the result is then
			// dropped.
			SOAPMessage response = handle( message );

			if( message.getJMSReplyTo() == null )
				return;

			// The reply and its sender are created on the delivery thread, which follows the
			// single-thread rule of a JMS session.
			BytesMessage reply = session.createBytesMessage();
			reply.writeBytes( response.getBytes() );
			// The client matches the reply to its request by this id.
			reply.setJMSCorrelationID( message.getJMSMessageID() );
			if( response.isOptimized() )
				reply.setBooleanProperty( "Optimized", true );

			// A new sender is created for each reply, because each request may name a different
			// reply queue.
			QueueSender sender = session.createSender( (Queue) message.getJMSReplyTo() );
			sender.send( reply );
			sender.close();
		}
		catch( Exception e )
		{
			// Errors are logged and not rethrown, so the listener goes on receiving.
			if( Log.isLogging( ERROR_EVENT ) )
				Log.log( ERROR_EVENT, "unable to answer jms request on " + path, e );
		}
	}

	/**
	 * Invokes the target of the request; a request that cannot be read gives a Client fault.
	 */
	private SOAPMessage handle( Message message ) throws Exception
	{
		// The target is the registry root joined with the request's "path" property.
		String target = Strings.splice( root, message.getStringProperty( "path" ) );
		SOAPMessage request = new SOAPMessage();
		Object service;

		// Only failures in reading the message and in the registry lookup become a Client fault;
		// failures during invoke are handled by invoke.
		try
		{
			// The cast turns a message that is not a BytesMessage into a Client fault as well.
			request.setBytes( JMSUtil.getMessageBytes( (BytesMessage) message ), message.propertyExists( "Optimized" ) );
			service = Registry.get( target );
		}
		catch( Exception e )
		{
			SOAPMessage fault = new SOAPMessage();
			fault.setException( new SOAPException( e, "Client" ) );
			return fault;
		}

		return invoke( request, service, target, null );
	}

	/*-- IServer --------------------------------------------------*/

	public String getType()
	{
		return "jms";
	}

	public String getRoot()
	{
		return root;
	}

	public XURL getPath()
	{
		return path;
	}

	/**
	 * the registry path of a file below the server url, e.g. "/app1/foo" gives root + "foo"
	 */
	public String getLocalPath( String file )
	{
		// A file no longer than the server url's own file, such as "/app1", names no service, so
		// the result is null.
		if( file.length() <= path.getFile().length() )
			return null;

		return Strings.splice( root, file.substring( path.getFile().length() ) );
	}
}
