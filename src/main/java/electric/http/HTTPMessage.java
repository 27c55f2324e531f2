package electric.http;

import electric.http.sessions.BasicAuthSession;
import electric.http.sessions.DigestAuthSession;
import electric.http.sessions.IAuthSession;
import electric.net.channel.ChannelPool;
import electric.net.event.NetEvent;
import electric.net.event.NetLog;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketFactories;
import electric.security.Login;
import electric.security.PasswordCredentials;
import electric.servlet.cookies.CookieHolder;
import electric.servlet.cookies.Cookies;
import electric.util.Base64;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.log.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;

/**
 * Client side of HTTP message, contains the request and the response.
 */

final public class HTTPMessage
	implements IHTTPConstants
{
//////////////////////////////////////////////////////////////////////
//
// constants
//
//////////////////////////////////////////////////////////////////////
	// XURL -> Hashtable of uri -> realm name
	private static final Hashtable realmCache = new Hashtable();
	/**
	 * Shared by every message in the process; keep-alive channels are cached here per host or
	 * proxy XURL.
	 */
	private static final ChannelPool pool = new ChannelPool();

	/**
	 * Up to four 401 challenges are answered per message before authorization is refused.
	 */
	private static final int authTryLimit = 4;

//////////////////////////////////////////////////////////////////////
//
// variables
//
//////////////////////////////////////////////////////////////////////
	private OutboundHTTPRequest  request;   // request
	private InboundHTTPResponse  response;  // response
	private XURL endpoint;
 	private XURL host;                      // host to connect to
 	private int maxTries;                   // max number of tries
	private Context context;                // glue context
	private XURL proxy;                     // proxy host
	private int triedAuthentication;        // number of times tried to authenticate
	private int failures;                   // number of failures

	private SocketChannel socketChannel;    // socket channel
	private NetEvent previousEvent;         // previous net event, if any
	private boolean smartConnections;       // should we use smart connections?
	private IAuthSession authSession;       // auth session info
	

//////////////////////////////////////////////////////////////////////
//
// methods
//
//////////////////////////////////////////////////////////////////////

  /**
   * Creates message ready to send.
   */
	public HTTPMessage( OutboundHTTPRequest request, XURL endpoint, int maxTries, Context context )
	{
		this.request = request;
		this.endpoint = endpoint;
		this.maxTries = maxTries;
		this.context = context;

		//set host
		host = HTTPUtil.getTCPXURL( endpoint );

		//check for smart connections
		String smart = (String)Context.getProperty( context, "smartConnections" );
		// Smart connections stay off unless the property is "true" or "yes", in any case.
		if ( smart != null )
		   smartConnections = "true".equalsIgnoreCase( smart ) || "yes".equalsIgnoreCase( smart );
	}


  /**
   * Returns host to which the message was sent.
   */
	public XURL getHost()
	{
		return host;
	}


  /**
   * Sends the request, retrying as needed, and returns the response.
   */
	public InboundHTTPResponse send()
		throws IOException, SecurityException
	{
		try
		{	
		   previousEvent = NetLog.getEvent( endpoint );
		   
		   //if has previously failed and not yet ready to retry, rethrow the last exception
		   if ( smartConnections && previousEvent != null )
		   {
		       // While an earlier failure for this endpoint is not yet due for retry, its
		       // exception is rethrown without opening a connection.
		       if ( !previousEvent.retry() )
		           previousEvent.rethrow();
		   }
		   
		   //get proxy URL
		   proxy = getProxy( context );

		   //write cookies;
		   writeCookies();

		   //pre authenticate
		   preAuthenticate();

		   // Loops again only after a 401 challenge was answered or a retryable IOException
		   // occurred; every other path returns or throws.
		   while( true )
		   {
		   	try
		   	{
		   		if ( Log.isLogging( HTTP_EVENT ) )
		   			Log.log( HTTP_EVENT, "outbound request to "+host+'\n'+request+'\n' );
  
			    obtainChannel();

	         //write request
				writeRequest();

		      //read response
				readResponse();

				//check for GLUE optimizations
				updateGLUEHosts();

		      //store cookies
				readCookies( request.getRequestURI() );

			   //handle authenticated
			   if ( postAuthenticate() )
				   continue;
				   
				//if smart connections used and new connection established with no failures, remove any previous events
				if ( previousEvent != null )
				    NetLog.removeEvents( endpoint );
  
			   // response stays non-null, so the finally block leaves the channel alone once a
			   // response was read.
			   return response;
		   	}
		   	catch( ConnectException e )
		   	{
		   		//log for later retries
				logAndRethrow( e );
		   	}
			catch( InterruptedIOException e )
			{
				//log for later retries
				logAndRethrow( e );
			}
			catch( NoRouteToHostException e )
			{
				//log for later retries
				logAndRethrow( e );
			}
		   	catch( UnknownHostException e )
		   	{
		   		//log for later retries
				logAndRethrow( e );
		   	}
		   	catch( IOException e )
		   	{
		   		//clear channel
		   		clearChannel();
		   	
		   		//try again?
		   		if ( failures >= maxTries || !request.canResendSource() )
		   		    logAndRethrow( e );
		   	}
		   	finally
		   	{
		   		//release channel if no response was read
		   		if ( socketChannel != null && response == null )
		   			releaseChannel();
		   	}
		   }
		}
		catch( Throwable t )
		{
			// The catch-all lets checked exceptions leave this method without wrapping; the return
			// only satisfies the compiler.
			rethrowUnchecked( t );
			return null;
		}
	}


	// rethrows any throwable without wrapping it
	private static <T extends Throwable> void rethrowUnchecked( Throwable t )
		throws T
	{
		// The unchecked cast is erased, so the original throwable is thrown with its own type.
		throw (T)t;
	}
	
	
	private void logAndRethrow( IOException e )
	    throws IOException
	{
		// Counting the failure in clearChannel comes before logging, so the retry count reflects
		// this error.
		clearChannel();

		//do we need to log this exception?
		if ( previousEvent != null && previousEvent.matches( endpoint, e ) )
		    previousEvent.reoccurred();
		else
		    NetLog.addEvent( new NetEvent( endpoint, e ) );

		throw e;
	}


	private void writeRequest()
		throws IOException
	{
		request.setChannel( socketChannel );
		request.setFlushedHeader( false );
		request.flushHeader();
		request.writeSource();
		request.flush();
	}


	private void readResponse()
		throws IOException
	{
		response = new InboundHTTPResponse( this );
		response.readHeaders();
		// The channel is reused only when both request and response allow keep-alive; otherwise
		// releaseChannel closes it.
		socketChannel.setKeepAlive( request.isKeepAlive() && response.isKeepAlive() );
	}
	
	
	private void updateGLUEHosts()
	{
	    //check for GLUE optimizations
	    if ( response.getHeader( "Optimizable" ) != null )
	        NetLog.addOptimizableHost( endpoint.getHostAndPortXURL() );
	}


	private void writeCookies()
	{
		CookieHolder []cookies = Cookies.getCookieHolders( context );
		if ( cookies == null )
			return;

		for( int i = 0; i < cookies.length; i++ )
		{
			String path = cookies[ i ].cookie.getPath();
			if ( path == null || request.getRequestURI().startsWith( path ) )
			{	
				if ( !cookies[ i ].expired() )
					request.addCookie( cookies[ i ].cookie );
			}
		}
	}


	private void readCookies( String requestURI )
	{
		Cookie []cookies = response.getCookies( requestURI );
		if ( cookies == null )
			return;

		for( int i = 0; i < cookies.length; i++ )
			Cookies.addCookie( context, cookies[ i ] );
	}


/////////////////////////////////////////////////////////
//
// channel stuff
//
/////////////////////////////////////////////////////////


	public static void setMaxCacheSize( int max )
	{
		pool.setMaxCacheSize( max );
	}


	public static SocketChannel getChannel( XURL host )
		throws IOException
	{
		Object object = pool.get( host );
		if ( object != null )
		{
			//disable keep alive on the cached channel
			SocketChannel channel = (SocketChannel)object;
			// Keep-alive is reset on a reused channel so it returns to the pool only if the next
			// exchange agrees to keep it.
			channel.setKeepAlive( false );
			
			return channel;
		}

		//get new channel
		Socket socket = SocketFactories.createSocket( host );
		socket.setTcpNoDelay( true );

		return new SocketChannel( socket, host.getProtocol() );
	}


	public void releaseChannel()
		throws IOException
	{
		if ( socketChannel.getKeepAlive() )
		{
			socketChannel.setKeptAlive( true );
			
			// Plain HTTP through a proxy is pooled under the proxy address, matching how
			// getHTTPProxyChannel fetches it; tunnelled channels are pooled under the target host.
			if ( proxy != null && host.getProtocol().equalsIgnoreCase("tcp") )
				pool.put( proxy, socketChannel );
			else
				pool.put( host, socketChannel );
		}
		else
			socketChannel.close();
	}


	public SocketChannel getChannel()
	{
		return socketChannel;
	}

	private void obtainChannel()
		throws IOException
	{
		if ( proxy == null )
			socketChannel = getChannel( host );
		else
		   if ( host.getProtocol().equalsIgnoreCase( "tcp" ) )
			   socketChannel = getHTTPProxyChannel();
		   else
			   socketChannel = getHTTPSProxyChannel();
	}


	private SocketChannel getHTTPProxyChannel()
		throws IOException
	{
		//must route request to proxy server
		if ( Log.isLogging( HTTP_EVENT ) )
			Log.log( HTTP_EVENT, "route HTTP request via proxy at "+proxy );

		String requestURI = request.getRequestURI();
		if ( !requestURI.startsWith( "http://" ) )
			request.setRequestURI( "http://"+host.getHost()+":"+host.getPort()+requestURI );
		
		return getChannel( proxy );
	}


	private SocketChannel getHTTPSProxyChannel()
		throws IOException
	{
		//must route request to proxy server
		if ( Log.isLogging( HTTP_EVENT ) )
			Log.log( HTTP_EVENT, "route HTTPS request via proxy at "+proxy );


		//ok, let's try for a cached connection
		Object object = pool.get( host );
		if ( object != null )
		{
			SocketChannel channel = (SocketChannel)object;
			channel.setKeepAlive( false );
			
			//return cached channel
			return channel;
		}
		
		//create new socket
		Socket socket = SocketFactories.createSocket( proxy );
		socket.setTcpNoDelay( true );
		
		//create channel
		SocketChannel channel = new SocketChannel( socket, "http" );
		
		//create http request
		OutboundHTTPRequest request = new OutboundHTTPRequest();

		//construct http connect request
		request.setMethod( "CONNECT" );
		request.setVersion( "HTTP/1.1" );
		// CONNECT takes host:port as its target, e.g. "example.org:443".
		request.setRequestURI( host.getHost()+":"+host.getPort() );
		
		//add any credentials
		PasswordCredentials credentials = getProxyCredentials( context );
		if ( credentials != null )
		{
		    //construct user:pass
		    String user = credentials.user;
		    String pass = credentials.password;
		    String userAndPass = user+":"+pass;
		    
		    //get utf bytes
		    byte []bytes = userAndPass.getBytes( "UTF8" );
		    
		    //encode
		    String auth = Base64.toBase64( bytes );
		    
		    request.addHeader( "Proxy-Authorization", "Basic "+auth );		    
		}
		
		//set channel
		request.setChannel( channel );
		
		//flush request
		request.flush();
		
		//create response
		InboundHTTPResponse response = new InboundHTTPResponse( request );
		
		//read headers
		response.readHeaders();

		//get return status code
		int status = response.getStatus();
		// 407 is checked first so a rejected proxy login is reported apart from other tunnel
		// failures.
		if ( status == 407 )
		    //proxy authentication error
		    throw new IOException( "failed proxy authentication" );
		    
		if ( status != 200 )
			//not ok
			throw new IOException( "could not create HTTPS tunnel, HTTP status code "+status );
		
		//wrap tunnelled socket for the host
		Socket secure = SocketFactories.createSocket( socket, host );
		
		//create channel
		return new SocketChannel( secure, host.getProtocol() );
	}


	private void clearChannel()
	{
		if ( socketChannel == null )
			//consider this a failure
			failures++;
		else
		{
			// A channel taken from the pool may be stale, so its failure is not counted against
			// maxTries; only fresh connections count.
			if ( !socketChannel.getKeptAlive() )
				failures++;

			// Close errors are ignored because the channel is discarded anyway.
			try{ socketChannel.close(); }catch( Exception e ){}
			socketChannel = null;
		}
	}


//////////////////////////////////////////////////////////////////////
//
//  auth stuff
//
//////////////////////////////////////////////////////////////////////


	public static IAuthSession createAuthSession( String method )
	{
		method = method.trim();

		if ( "Basic".equalsIgnoreCase(method) )
			return new BasicAuthSession();
		else
			if ( "Digest".equalsIgnoreCase(method) )
				return new DigestAuthSession();
			else
				return null;			
	}


	public static IAuthSession createAuthSessionFromHeader( String header )
	{
		// The first token before space or '=' is the scheme, e.g. "Digest realm=x" gives "Digest";
		// an unknown scheme yields null.
		return createAuthSession( new StringTokenizer(header," =").nextToken() );
	}

  
	public void proxyAuthenticate( PasswordCredentials credentials )
	{
	   try
		{
			//construct user:pass
			String user = credentials.user;
			String pass = credentials.password;
			String userAndPass = user+":"+pass;

			//get utf bytes
			byte []bytes = userAndPass.getBytes( "UTF8" );

			//encode
			String auth = Base64.toBase64( bytes );

			request.addHeader( "Proxy-Authorization", "Basic "+auth );
		}
		catch( Exception e )
		{
		}
	}


	private void preAuthenticate()
	{
		//add proxy authorization if specified
		if ( proxy != null )
		{
			PasswordCredentials credentials = getProxyCredentials( context );
			if ( credentials != null )
				proxyAuthenticate( credentials );
		}

	    String authMethod = context.getStringProperty( "authMethod" );

	    //fetch auth context
	    authSession = (IAuthSession)context.getProperty( "authSessionState" );	    

        //authentication context
        if ( authMethod != null || authSession != null )
        {
			//create auth session if necessary
			synchronized( context )
			{
			    //see if we should use cached auth session
			    authSession = (IAuthSession)context.getProperty( "authSessionState" );	    
				if ( authSession == null )
				{
					//construct auth session
					authSession = createAuthSessionFromHeader( authMethod );

					//store
					context.setProperty( "authSessionState", authSession );
					
					//fill in credentials
					PasswordCredentials credentials = findCredentials();
					// Credentials are attached once when the session is created; a cached session
					// keeps whatever it already holds.
					authSession.setCredentials( credentials );
				}
			}

        }

		//get auth session
		if ( authSession != null )
			authSession.preAuthenticate( host, request );
	}

	
	private boolean postAuthenticate()
		throws SecurityException
	{
		//we get 407 if we've specified invalid proxy auth
		int responseStatus = response.getStatus();
		if ( responseStatus == 407 )
		{
			//we've not succeeded in getting authentication
			throw new SecurityException( "proxy authorization refused" );
		}

		//not an authentication challenge
		if ( responseStatus != 401 )
		{
			// Any non-401 response resets the challenge counter, so later challenges start again
			// from zero.
			triedAuthentication = 0;
			return false;
		}

		//check for authentication failure
		if ( triedAuthentication >= authTryLimit )
		{
			//we've not succeeded in getting authentication
			throw new SecurityException( "authorization refused" );
		}

	    //increment auth try count
	    triedAuthentication++;

	    //realm has not been set, try to handle
		Enumeration e = response.getHeaders( "WWW-Authenticate" );
		
		//get the WWW Authentication header
		boolean authenticated = false;
		
		//check if any headers
		if ( e.hasMoreElements() )
		{
			//do we support any
			do
			{
				String header = (String)e.nextElement();
				// Uses |= so every header is tried, and one supported scheme is enough to resend.
				authenticated |= authenticateRealm( header );
			}
			while( e.hasMoreElements() );
		}		

		if ( !authenticated )
			//mark as not to be tried again
			triedAuthentication = authTryLimit;

		//we need to resend request
		return true;
	}


	private boolean authenticateRealm( String header )
		throws SecurityException
	{
	    //create auth session if necessary
	    synchronized( context )
	    {
			//consult current auth session
			//fetch any associated auth session
			authSession = (IAuthSession)context.getProperty( "authSessionState" );
	        if ( authSession == null )
	        {
				//construct auth session
				authSession = createAuthSessionFromHeader( header );
				if ( authSession == null )
					//not a recognised authentication method
					return false;

			    //store
			    context.setProperty( "authSessionState", authSession );
	        }
	    }

		//parse header
		AuthHeaderData data = authSession.parseAuthHeader( header );

		//add name to local cache
		addRealmName( host, request.getRequestURI(), data.realmName );

		// Credentials are looked up only when missing, so ones already on a shared session are
		// kept.
		if ( authSession.getCredentials() == null )
		{
			//fill in credentials
			PasswordCredentials credentials = findCredentials();
			if ( credentials != null )
				authSession.setCredentials( credentials );
		}

		//authenticate realm
		return authSession.authenticateRealm( host, request, data );
	}


	/**
	 * Returns the realm of the first cached URI that prefixes uri; hashtable order is undefined,
	 * so overlapping prefixes may match either.
	 */
	private String realmForURI( XURL host, String uri )
	{
		Hashtable uriTable = (Hashtable)realmCache.get( host );
		if ( uriTable == null )
			return null;

		//check each cached uri realm
		for( Enumeration e = uriTable.keys(); e.hasMoreElements(); )
		{
			String cachedURI = (String)e.nextElement();

			if ( uri.startsWith( cachedURI ) )
				return (String)uriTable.get( cachedURI );
		}

		return null;
	}


	/**
	 * Context user and password take priority; otherwise the realm cached for this URI is used to
	 * ask the default login.
	 */
	private PasswordCredentials findCredentials()
	{
		//check local context
		PasswordCredentials credentials = getCredentials( context );
		if ( credentials == null )
		{
			//fetch realm from our local cache
			String realmName = realmForURI( host, request.getRequestURI() );
			if ( realmName != null )
				//consult default login
				credentials = Login.getCredentials( realmName );
		}

		return credentials;
	}


 	/**
 	 * Synchronized so two threads cannot each create a separate table for one host and lose an
 	 * entry.
 	 */
 	public static synchronized void addRealmName( XURL host, String uri, String realmName )
	{
		Hashtable uriTable = (Hashtable)realmCache.get( host );
		if ( uriTable == null )
			realmCache.put( host, uriTable = new Hashtable() );

		uriTable.put( uri, realmName );
	}


	/**
	 * A password is read only when a user is set; it may still be null.
	 */
	public static PasswordCredentials getCredentials( Context context )
	{
		String user = context.getStringProperty( "authUser" );
		if ( user != null )
		{
			String password = context.getStringProperty( "authPassword" );
			return new PasswordCredentials( user, password );
		}
		else
			return null;
	}


	/**
	 * The per-call context overrides the application context; the user is checked first in each.
	 */
	public static PasswordCredentials getProxyCredentials( Context context )
	{
		String user = context.getStringProperty( "httpProxyUser" );
		if ( user != null )
		{
			String password = context.getStringProperty( "httpProxyPassword" );
			return new PasswordCredentials( user, password );
		}
		
		user = Context.application().getStringProperty( "httpProxyUser" );
		if ( user != null )
		{
			String password = Context.application().getStringProperty( "httpProxyPassword" );
			return new PasswordCredentials( user, password );
		}	
		
		return null;
	}


 	public static XURL getProxy( Context context )
 	{
		String proxyName = context.getStringProperty( "httpProxyHost" );
		if ( proxyName != null )
		{
			//fetch from local context
			int port = context.getIntProperty( "httpProxyPort", 8000 );

			//construct
			return new XURL( "tcp", proxyName, port, null, null );
		}

		//fetch from application context
		proxyName = Context.application().getStringProperty( "httpProxyHost" );
		if ( proxyName != null )
		{
			//fetch from application
			int port = Context.application().getIntProperty( "httpProxyPort", 8000 );

			//construct
			return new XURL( "tcp", proxyName, port, null, null );
		}

		return null;
 	}
}
