package electric.server.http;

import electric.glue.config.GLUEConfig;
import electric.http.HTTPMessage;
import electric.net.socket.SocketServer;
import electric.registry.security.RegistryGuards;
import electric.security.IRealm;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.servlet.sessions.HTTPSession;
import electric.util.Context;
import electric.util.XURL;
import electric.util.product.Product;
import electric.util.thread.ThreadPool;
import electric.webserver.WebServer;
import electric.webserver.WebServers;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.servlet.ServletException;

public final class HTTP 
{
	/**
	 * startup an http server using the specified url and context. the url may
	 * contain just the host and port:
	 * <ul>
	 *   <li> http://localhost:80
	 * </ul>
	 * or it may also contain a path, in which case that path is used as the
	 * context path of the server.
	 */
	public static HTTPContext startup( String url, Context context ) throws IOException
	{
		// Server mode and product startup come before any web server is created.
		GLUEConfig.runAsServer( true );
		Product.startup();
		String prefix = context.getStringProperty( "registryRoot" );
		String docBase = context.getStringProperty( "docBase" );
		String servletName = context.getStringProperty( "servletName" );
		IRealm realm = (IRealm) context.getProperty( "realm" );
		String method = context.getStringProperty( "authMethod" );
		WebServer webServer = WebServers.startWebServer( url );
		// The port is taken from the started web server rather than the url, so the published url
		// reflects the port actually bound.
		XURL serverUrl = getServerXURL( url, webServer.getXURL().getPort() );
		String contextPath = getContextPath( serverUrl );
		// When no servlet name is given, the full server url is used, path included.
		if ( servletName == null )
		{
			servletName = serverUrl.toString();
		}
		// The servlet class is resolved once and cached in servletServerClass, and only its name
		// goes into the config.
		Config config = new Config( servletName, ( servletServerClass == null ? ( servletServerClass = classForName( "electric.server.http.ServletServer" ) ) : servletServerClass ).getName() );
		config.addInitParameter( "electric.http.url", serverUrl.toString() );
		// With no registryRoot property, the init parameter is omitted and ServletServer.setRoot
		// falls back to "/".
		if ( prefix != null )
		{
			config.addInitParameter( "httpRegistryRoot", prefix );
		}
		// The guards take the same prefix, which may be null.
		HTTPContext httpContext = new HTTPContext( docBase, new RegistryGuards( prefix ) );
		httpContext.addConfig( "/", config );
		if ( method != null )
		{
			httpContext.setAuthMethod( method );
		}
		if ( realm != null )
		{
			httpContext.setRealm( realm );
		}
		try
		{
			// The servlet ServletException is wrapped so callers only deal with IOException, and
			// only its text is kept.
			webServer.addContext( contextPath, httpContext );
		}
		catch ( ServletException e )
		{
			throw new IOException( e.toString() );
		}
		return httpContext;
	}

	/**
	 * startup an http server using the specified url
	 *
	 * @param url the host to listen on, in the form: http://host:port
	 */
	public static HTTPContext startup( String url ) throws IOException
	{
		Context context = new Context();
		// This overload always publishes beneath the root "/".
		context.setProperty( "registryRoot","/" );
		return startup( url, context );
	}

	/**
	 * startup an http server using the specified url
     *
	 * @param url the host to listen on, in the form: http://host:port
	 * @param registryRoot the registry root
	 */
	public static HTTPContext startup( String url, String registryRoot ) throws IOException
	{
		Context context = new Context();
		context.setProperty( "registryRoot", registryRoot );
		return startup( url, context );
	}

	/**
	 * startup the http server using the given web server url.
	 *
	 * @param url the host to listen on, in the form: http://host:port
	 * @param registryRoot the registry root, any pulbished services will appear beneath this root.
	 * @param docBase the doc base used for regular http serving.
	 * @param servletName the servlet name, defaults to the server url if not specified.
	 */
	public static HTTPContext startup( String url, String registryRoot, String docBase, String servletName ) throws IOException
	{
		Context context = new Context();
		context.setProperty( "registryRoot", registryRoot );
		context.setProperty( "docBase", docBase );
		context.setProperty( "servletName", servletName );
		return startup( url, context );
	}

	/**
	 * shutdown the http server using the specified url
     *
	 * @param url the host to listen on, in the form: http://host:port
	 */
	public static void shutdown( String url ) throws IOException, MalformedURLException
	{
		// A server is looked up by the url's port only. A port with no running server makes
		// shutdown a no-op.
		WebServer webServer = WebServers.getWebServer( new XURL( url ).getPort() );
		if ( webServer == null )
		{
			return;
		}
		// The context path is recomputed exactly as startup did, so the same url removes the same
		// context.
		webServer.removeContext( getContextPath( getServerXURL( url, webServer.getXURL().getPort() ) ) ).shutdown();
		// The web server itself is stopped only once its last context is gone, so other contexts
		// on the same port keep running.
		if ( webServer.getAllContexts().length == 0 )
		{
			webServer.shutdown();
		}
	}

	private static XURL getServerXURL( String url, int port ) throws MalformedURLException
	{
		XURL xurl = new XURL( url );
		// The url is rebuilt with the given port, keeping protocol, host, file and reference.
		return new XURL( xurl.getProtocol(), xurl.getHost(), port, xurl.getFile(), xurl.getReference() );
	}

	/**
	 * @return if the path of the server url is null or length 1 return "", i.e. contextPath is effectively root
	 */
	public static String getContextPath( XURL serverUrl )
	{
		// A one-character path such as "/" maps to "", the root context. Any longer path is
		// returned unchanged as the context path.
		return serverUrl.getFile() == null || serverUrl.getFile().length() == 1 ? "" : serverUrl.getFile();
	}

	/**
	 * shutdown all webservers
	 */
	public static void shutdown()
	{
		WebServers.shutdown();
	}

	/**
	 * set the default backlog for http socket servers
	 *
	 * @param backlog the default backlog
	 */

	public static void setDefaultBacklog( int backlog )
	{
		SocketServer.setDefaultBacklog( backlog );
	}

	/**
	 * @return the default backlog for http socket servers
	 */

	public static int getDefaultBacklog()
	{
		return SocketServer.getDefaultBacklog();
	}

	/**
	 * set the maximum outbound cache size for persistent connections
	 *
	 * @param size the maximum cache size
	 */

	public static void setMaxOutboundKeepAlive( int size )
	{
		HTTPMessage.setMaxCacheSize( size );
	}

	/**
	 * set the maximum inbound keep alive
	 *
	 * @param maxKeepAlive the maximum inbound keep alive
	 */

	public static void setMaxInboundKeepAlive( int maxKeepAlive )
	{
		SocketServer.setMaxKeepAlive( maxKeepAlive );
	}

	/**
	 * set the maximum number of threads handling requests
	 *
	 * @param maxThreads the maximum number of threads
	 */

	public static void setMaxThreads( int maxThreads )
	{
		ThreadPool.getShared().setMaxThreads( maxThreads );
	}

	/**
	 * set the default session timeout period.
	 *
	 * @param timeout the default session timeout period.
	 */

	public static void setSessionTimeout( int timeout )
	{
		HTTPSession.setDefaultTimeout( timeout );
	}

	/**
	 * @return the default session timeout period
	 */

	public static int getSessionTimeout()
	{
		return HTTPSession.getDefaultTimeout();
	}

	static Class classForName( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch ( ClassNotFoundException ex )
		{
			throw new NoClassDefFoundError( ex.getMessage() );
		}
	}

	static Class servletServerClass;
}
