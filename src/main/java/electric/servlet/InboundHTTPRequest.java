package electric.servlet;

import electric.net.channel.IChannel;
import electric.servlet.cookies.Cookies;
import electric.servlet.dispatcher.ServletRequestDispatcher;
import electric.servlet.sessions.HTTPSession;
import electric.servlet.streams.ServletInput;
import electric.util.Strings;
import electric.util.Tokenizer;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.ChunkedInputStream;
import electric.util.io.Streams;
import electric.util.mime.MIMEHeaders;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * One HTTP request read from a channel. readHeaders fills the method, URI and headers. Parameters,
 * session and input stream are built only on first use.
 */
public final class InboundHTTPRequest implements HttpServletRequest, IHTTPConstants
{
	/**
	 * static empty hashtable
	 */
	private static final Hashtable NO_ATTRIBUTES = new Hashtable();

	/**
	 * static empty hashtable
	 */
	private static final Hashtable NO_PARAMETERS = new Hashtable();

	/**
	 * the channel the request came in on
	 */
    private IChannel channel;

    /**
     * the servlet config
     */
    private Config config;

	/**
	 * version of the request
	 */
	private String version;

	/**
	 * the HTTP method
	 */
	private String method;

	/**
	 * the requested uri
	 */
	private String uri;

	/**
	 * the requested query
	 */
	private String query;

	/**
	 * the headers
	 */
	private MIMEHeaders headers = new MIMEHeaders();

	/**
	 * My attributes
	 */
	private Hashtable attributes = NO_ATTRIBUTES;

	/**
	 * the parsed parameters
	 */
	private Hashtable parameters = null;

	/**
	 * my session
	 */
	private HTTPSession session;

	/**
	 * http response
	 */
	private OutboundHTTPResponse httpResponse;

    /**
     * servlet input stream
     */
    private ServletInputStream inputStream;

    /**
     * the user if any
     */
    private String user;

	/**
	 * constructor
	 */
	public InboundHTTPRequest()
	{
	}

	/**
	 * constructor
	 */
	public InboundHTTPRequest(IChannel channel)
	{
		this.channel = channel;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(method).append(' ').append(uri);
		if(query!=null)
			buffer.append('?').append(query);
		buffer.append(' ').append(version).append('\n');
		buffer.append(headers.toString());
		return buffer.toString();
	}

	/**
	 * returns the channel this request is on
	 */

	public IChannel getChannel()
	{
		return channel;
	}

	/**
	* set the channel
	*/

	public void setChannel(IChannel channel)
	{
		this.channel = channel;
	}

	/**
	 * sets the config
	 */
	public void setConfig( Config config )
	{
		this.config = config;
	}

	/**
	* set the response
	*/

	public void setHTTPResponse(OutboundHTTPResponse httpResponse)
	{
		this.httpResponse = httpResponse;
	}

	/**
	 * gets the version of the request
	 */

	public String getVersion()
	{
		return version;
	}

	/**
	 * gets the HTTP method string
	 */

	public String getMethod()
	{
		return method;
	}

	/**
	 * gets the URI string
	 */

	public String getRequestURI()
	{
		return uri;
	}

	/**
	 * gets the URL
	 */

	public StringBuffer getRequestURL()
	{
		// The port is always included, even 80 or 443, and the query string never is.
		return new StringBuffer( getScheme() ).append( "://" ).append( getServerName() ).append( ':' ).append( getServerPort() ).append( uri );
	}

	/**
	 * gets the query string
	 */

	public String getQueryString()
	{
		return query;
	}

	/**
	 * returns the specified content length
	 */

	public int getContentLength()
	{
		return headers.getContentLength();
	}

	/**
	 * gets the content type
	 */

	public String getContentType()
	{
		return headers.getContentType();
	}

	/**
	 * sets the content type for this request
	 */

	public void setContentType( String contentType )
	{
		headers.setContentType( contentType );
	}

	/**
	 * sets the characer encoding for this request
	 */

	public void setCharacterEncoding( String enc )
		throws UnsupportedEncodingException
	{
		headers.setCharacterEncoding( enc );
	}

	/**
	 * gets the character encoding
	 */

	public String getCharacterEncoding()
	{
		return headers.getCharacterEncoding();
	}

	/**
	 * reads the headers
	 *
	 * @exception IOException unable to read the headers of the request
	 */

	public void readHeaders() throws IOException
	{
		InputStream in = channel.getInputStream();

		// The request line has to be read before the headers because both come off the same
		// stream.
		parseCommand( Streams.readLine( in ) );

		headers.readHeaders( in );

        //check if we need to send continue status
        processContinue( in );
	}

	/**
	 * parses the command string and configures this Request object
	 *
	 * @param cmd the command string
	 */

	private void parseCommand(String cmd)
	{
		Tokenizer tok = new Tokenizer(cmd);

		method  = tok.nextToken();
		uri     = tok.nextToken();

		// Everything after the first '?' becomes the query and is kept as sent. Only the path part
		// goes through HTTPUtil.fromHTTP.
		int q = uri.indexOf('?');
		if(q!=-1)
		{
			query = uri.substring(q+1);
			uri = uri.substring(0,q);
		}
		uri = HTTPUtil.fromHTTP( uri );

		if(uri.indexOf("://")!=-1) // fully qualified URL, convert to server relative
		{
			int start = uri.indexOf("://")+3;
			int index = uri.indexOf('/',start);
			
			if(index==-1) // no path after the host
				uri="/";
			else
				uri = uri.substring(index);
		}

		version = tok.nextToken();
	}

    /**
     * the client sent the request headers first, send the continue status so it sends the body
     *
     * @param in the request input stream
     *
     * @exception IOException unable to read the request
     */

    private void processContinue( InputStream in ) throws IOException
    {
        // The header value must match "100-continue" exactly. The interim status is written only
        // when no body bytes are already waiting, meaning the client is holding the body back.
        String expects = getHeader( "Expect" );
        if ( expects != null &&
             expects.equals( "100-continue" ) &&
             in.available() <= 0 )
        {
            OutputStream output = channel.getOutputStream();
            output.write( IHTTPConstants.CONTINUATION_STATUS );
            output.flush();
        }
    }


	/**
	 * returns the headers
	 */

	public MIMEHeaders getHeaders()
	{
		return headers;
	}

	/**
	 * clear the http headers
	 */

	public void clearHeaders()
	{
		headers.clearHeaders();
	}

	/**
	 * gets a HTTP header
	 *
	 * @param name  the name of the header
	 */

	public String getHeader(String name)
	{
		return headers.getHeader( name );
	}

	/**
	 * gets an Enumeration of the values of the named header
	 */

	public Enumeration getHeaders( String name )
	{
		return headers.getHeaders( name );
	}

	/**
	 * checks if the specified headers exists for the request
	 */

	public boolean containsHeader( String name )
	{
		return headers.containsHeader( name );
	}

	/**
	 * gets an enumeration of all headers
	 */

	public Enumeration getHeaderNames()
	{
		return headers.getHeaderNames();
	}

	/**
	 * gets the value associated with the header as an int
	 */

	public int getIntHeader(String name)
	{
		return headers.getIntHeader( name );
	}

	/**
	 * gets the value associated with the header as a date
	 */

	public long getDateHeader(String name)
	{
		return headers.getDateHeader( name );
	}

	/**
	 * returns true if the request wants a persistent connection
	 */
	public boolean isKeepAlive()
	{
		String connection = getHeader("Connection");

		// HTTP/1.0 is persistent only with an explicit Keep-Alive. Every other version is
		// persistent unless it sends Connection: Close.
		if(getVersion().equals("HTTP/1.0"))
			return connection!=null && connection.equalsIgnoreCase("Keep-Alive");
		else // anything else uses 1.1
			return connection==null || !connection.equalsIgnoreCase("Close");
	}


    //=================================================================
    // internationalization

    public Enumeration getLocales()
    {
        return null;
    }

    /**
     * Because getLocales always returns null, this always falls back to the JVM default locale.
     */
    public Locale getLocale()
    {
        Enumeration locales = getLocales();
        if ( locales == null || !locales.hasMoreElements() )
            return Locale.getDefault();

        return (Locale) locales.nextElement();
    }

    //=================================================================
	// attributes

   	public synchronized Object getAttribute( String key )
    {
        return attributes.get( key );
    }

    public synchronized Enumeration getAttributeNames()
    {
        return attributes.keys();
    }

    public synchronized void removeAttribute( String key )
    {
        attributes.remove( key );
    }

	public synchronized void setAttribute( String key, Object value )
	{
		// The shared empty table is swapped out on the first write, so no request ever stores into
		// the static instance that all requests start with.
		if ( attributes == NO_ATTRIBUTES )
			attributes = new Hashtable();
		attributes.put( key, value );
	}

    //===========================================================================
	// GET/POST parameters

	/**
	 * finds the parameter
	 *
	 * @param name the parameter name
	 */
	public String getParameter( String name )
	{
		String[] v = getParameterValues( name );
		// Only the first value of a repeated parameter is returned.
		return v == null ? null : v[ 0 ];
	}


	/**
	 * gets an enumeration of parameters
	 */

	public Enumeration getParameterNames()
	{
		return getParameters().keys();
	}

	/**
	 * gets the parameter value
	 *
	 * @param name  the name of the parameter
	 */

	public String[] getParameterValues( String name )
	{
		return (String[]) getParameters().get( name );
	}

	/**
	 * gets the complete set of parameters in a Hashtable.
	 *
	 * @return the parameters Hashtable, will not be null
	 */

	public Map getParameterMap()
	{
		return getParameters();
	}


	/**
	 * gets the parameters for the request
	 */

	private synchronized Hashtable getParameters()
	{
		// Parameters are parsed once and cached. A form POST body is consumed here, so a servlet
		// that reads the input stream first leaves no form data to parse, and one that reads after
		// gets nothing.
		if ( parameters != null )
            return parameters;

		try
		{
			// Parse query parameters
			if ( query != null )
			{
				// Query parameters are added first, and form-body parameters go into the same
				// table.
				parameters = new Hashtable();
				HTTPUtil.addParameters( parameters, query );
			}

			// Parse any form parameters from input
			if ( method.equalsIgnoreCase( "POST" ) &&
				 getContentLength() > 0 &&
				 "application/x-www-form-urlencoded".equalsIgnoreCase( getContentType() ) )
			{
				if ( parameters == null )
	    			parameters = new Hashtable();

	    		// The body bytes are decoded with the platform default charset, not the request's
	    		// character encoding.
	    		String data = new String( Streams.readFully( getInputStream(), getContentLength() ) );
				HTTPUtil.addParameters( parameters, data );
			}
		}
		catch ( IOException e )
		{}

        //use NO_PARAMETERS when no parameters are set
        if ( parameters == null )
            parameters = NO_PARAMETERS;

		// An IOException stops parsing. Whatever was collected, or the empty table, is cached and
		// returned, so the read is never retried.
		return parameters;
	}

	/**
	 * @see ServletRequest#getRequestDispatcher(String)
	 */
	public RequestDispatcher getRequestDispatcher( String path )
	{
        //splice original url with the supplied relative replacement
        String uri = null;
        // A URI ending in '/' is used whole as the base. Otherwise it is first cut with
        // Strings.head on '/'. When no config matches the result, null is returned.
        if ( this.uri.endsWith( "/" ) )
            uri = Strings.splice( this.uri, path );
        else
            uri = Strings.splice( Strings.head( this.uri, '/' ), path );

        //get config matching the url
        Config config = this.config.getContext().matchConfig( uri );

        //404?
        if ( config == null )
            return null;

		return new ServletRequestDispatcher( config, uri );
	}

    /**
    * gets all cookies for this request
    */

    public Cookie[] getCookies()
    {
        String cookies = getHeader("Cookie");
        return cookies == null ? null : Cookies.getCookies(cookies);
    }

    /**
    * retrieves the specified cookie
    */
    public Cookie getCookie( String name )
    {
        return Cookies.getCookie( getCookies(), name );
    }

    //==================================================================================
    // sessions

    public boolean isRequestedSessionIdValid()
    {
        // These flags are fixed. The requested id is never reported, never counted as valid and
        // never as coming from a URL, although sessions come from the GLUE-Session cookie.
        return false;
    }

    public boolean isRequestedSessionIdFromURL()
    {
        return false;
    }

    public boolean isRequestedSessionIdFromUrl()
    {
        return false;
    }

    public boolean isRequestedSessionIdFromCookie()
    {
        return true;
    }

    public String getRequestedSessionId()
    {
        return null;
    }

    public HttpSession getSession()
    {
        return getSession( true );
    }

    public synchronized HttpSession getSession(boolean create)
    {
        //session already obtained for this request
        if ( session != null )
        {
            session.accessed();
            return session;
        }

        // Sessions are tracked only through this cookie. If the context returns no session for its
        // value, a new one is created when create is true.
        Cookie cookie = getCookie( "GLUE-Session" );

        HTTPContext context = config.getContext();

        //we already have the cookie, check the session
        if ( cookie != null )
            session = context.getSession( cookie.getValue() );

        if ( session != null )
        {
            session.accessed();
        }
        else
        if ( create )
        {
            session = context.newSession();

            //set the cookie
			cookie = new Cookie( "GLUE-Session", session.getId() );
			// This is a version 0 cookie scoped to the context path. A max age of -1 makes the
			// browser drop it when it closes.
			cookie.setVersion( 0 );
			cookie.setPath( config.getContext().getPath() );
			cookie.setMaxAge( -1 );

			// setHTTPResponse must have been called before a session is created here, otherwise
			// this throws a NullPointerException.
			httpResponse.addCookie( cookie );
        }

        return session;
    }

    //===================================================================================
    // security

    public String getRemoteUser()
    {
        return user;
    }

    public void setRemoteUser( String user )
    {
        this.user = user;
    }

    public boolean isUserInRole( String role )
    {
        if ( user == null )
            return false;

        return config.getContext().getRealm().isUserInRole( user, new String[]{ role } );
    }

    public Principal getUserPrincipal()
    {
        if ( user == null )
            return null;

        return  config.getContext().getRealm().getPrincipal( user );
    }

    public String getAuthType()
    {
        return config.getContext().getAuthMethod();
    }

    //=========================================================================================
    // server info

    /**
     * Returns the portion of the request URI that indicates the context of the request.
     */
    public String getContextPath()
    {
        return config.getContext().getPath();
    }

    public String getServletPath()
    {
        return config.getServletPath( getRequestURI() );
    }

    /**
     * Returns the part of the request URI that follows the
     * context path and the servlet path, or an empty string
     * if those are longer than the request URI.
     */

    public String getPathInfo()
    {
        String uri         	= getRequestURI();
        String context     	= getContextPath();
        String servlet     	= getServletPath();

        int     base;

		// A root context of "/" adds nothing to the prefix length. For example, with URI
		// "/ctx/svc/x", context "/ctx" and servlet "/svc", base is 8 and the path info is "/x". A
		// base of 0 or 1 returns the URI whole.
		if ( context.equals( "/" ) )
			base = servlet.length();
        else
            base = context.length() + servlet.length();

        if( base > uri.length() )
            return "";

        if( base > 1 )     
        	uri = uri.substring( base );

        return uri;
    }

    public String getRealPath( String path )
    {
    	return config.getContext().getRealPath( path );
    }

    /**
     * Returns any extra path information after the servlet name but before the query string, and translates it to a real path
     */

    public String getPathTranslated()
    {
    	return config.getContext().getRealPath( getPathInfo() );
    }

    /**
     * Returns the Internet Protocol (IP) address of the client that sent the request.
     */

    public String getRemoteAddr()
    {
        return channel.getRemoteXURL().getHost();
    }

    /**
     * Returns the fully qualified name of the client that sent the request, or the IP address of the client if the name cannot be determined.
     */

    public String getRemoteHost()
    {
        return getHostName( channel.getRemoteXURL() );
    }

    /**
     * Returns the scheme of the URL used in this request, "https" on an ssl channel and "http" otherwise.
     */
    public String getScheme()
    {
        return isSecure()?"https":"http";
    }

    /**
     * Returns the host name of the local end of the channel the request was received on.
     */
    public String getServerName()
    {
        return getHostName( channel.getLocalXURL() );
    }

    /**
     * Returns the port of the local end of the channel the request was received on.
     */
    public int getServerPort()
    {
        return channel.getLocalXURL().getPort();
    }

    /**
     * Returns a boolean indicating whether this request was made using a secure channel, such as HTTPS.
     */

    public boolean isSecure()
    {
        // The request counts as secure only when the local endpoint's protocol is "ssl".
        return channel.getLocalXURL().getProtocol().equals("ssl");
    }

    /**
     * Returns the name and version of the protocol the request uses in the form protocol/majorVersion.minorVersion, for example, HTTP/1.1
     */

    public String getProtocol()
    {
        return version;
    }

    private String getHostName( XURL xurl )
	{
		try
		{
			// This does a reverse name lookup on every call, which can block. Any failure falls
			// back to the raw host string.
			return InetAddress.getByName( xurl.getHost() ).getHostName();
		}
		catch ( Throwable e )
		{
			return xurl.getHost();
		}
	}

	//=========================================================================================
	// streams

    public ServletInputStream getInputStream() throws IOException
    {
        if ( inputStream != null )
            return inputStream;

        // The stream is cached so repeated calls share it. Once it exists, getReader refuses to
        // run. getReader caches nothing, so each of its calls wraps the channel again.
        return inputStream = new ServletInput( getChannelInputStream() );
    }

    public BufferedReader getReader() throws IOException
    {
        if ( inputStream != null )
            throw new IllegalStateException( "cannot call getReader, ServletInputStream already obtained" );

   		String encoding = getCharacterEncoding();
		if ( encoding == null )
        	return new BufferedReader( new InputStreamReader( getChannelInputStream() ) );

		return new BufferedReader( new InputStreamReader( getChannelInputStream(), encoding ) );
    }

    private InputStream getChannelInputStream() throws IOException
    {
        String transferEncoding = getHeader( "Transfer-Encoding" );

        // Chunked encoding is detected case-insensitively by prefix, and the body is then
        // de-chunked. Otherwise the raw channel stream is returned, not limited to Content-Length.
        if ( transferEncoding != null &&
			(transferEncoding.toLowerCase()).startsWith( "chunked" ) )
        {
            return new ChunkedInputStream( channel.getInputStream() );
        }

        return channel.getInputStream();
    }


}
