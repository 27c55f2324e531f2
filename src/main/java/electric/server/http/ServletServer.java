package electric.server.http;

import electric.application.Application;
import electric.server.IServer;
import electric.server.Servers;
import electric.servlet.httpget.HTTPGetServlet;
import electric.servlet.loader.ArchiveResourceLoader;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.RedirectException;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.http.IHTTPConstants;
import electric.util.io.Streams;
import electric.util.product.Product;
import electric.xml.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * The GLUE HTTP server is implemented as a servlet.
 * <p>
 * All server initialization parameters must be in the form: <code>
 * &lt;servlet&gt;
 *    &lt;servlet-class&gt;electric.server.http.ServletServer&lt;/servlet-class&gt;
 *    &lt;init-param&gt;&lt;param-name&gt;initial parameter name&lt;/param-name&gt;&lt;param-value&gt;initial parameter value&lt;/param-value&gt;&lt;/init-param&gt;
 *    &lt;load-on-startup&gt;1&lt;/load-on-startup&gt;
 * &lt;/servlet&gt;
 * </code>:
 * <ul>
 * <li><strong><code>httpRegistryRoot</code></strong>: The HTTP root name. <b>If this
 * parameter is not set, the root will be assigned the value
 * &quot;/&quot;.</b> If the root is set to &quot;-&quot; then no root is used.
 * <li><strong><code>electric.http.url</code></strong>: The HTTP URL to use. 
 * <li><strong><code>electric.commands</code></strong>: The name of command sequence to execute on web application startup. 
 * </ul>
 * <p>
 * When the server intercepts an HTTP request, it first looks for a
 * {@link IServletHandler} that may have been previously added by the user. If
 * none indicates it is responsible for processing the request, processing
 * continues by invoking leveraging the HTTPGetServlet.
 * <p>
 * While a request is being serviced, the request, the response and the servlet
 * config are available in the thread context under the properties
 * <b>httpRequest</b>, <b>httpResponse</b> and <b>httpServletConfig</b>.
 */
public final class ServletServer extends HttpServlet implements IServer, IHTTPConstants
{
	private static Class[] handlerTypes = new Class[ 0 ];
	/**
	 * Handler constructors take a single ServletServer argument, and this array is the signature
	 * looked up by reflection.
	 */
	private static final Class[] CTOR_TYPES = new Class[] { ServletServer.servletServerClass == null ? ( ServletServer.servletServerClass = classForName( "electric.server.http.ServletServer" ) ) : ServletServer.servletServerClass };

	private IServletHandler[] handlers;
	private String root;
	private XURL path;
	private HTTPGetServlet httpGet;
	private Application app;

	public ServletServer()
	{
		handlers = new IServletHandler[ 0 ];
	}

	public String toString()
	{
		return "ServletServer( path=" + path + ", root=" + root + " )";
	}
	
	protected void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
	{
		// The request objects are exposed through the thread context for handlers, and the finally
		// block removes them so they do not leak to the thread's next use.
		Context context = Context.thread();
		context.setProperty( "httpRequest", request );
		context.setProperty( "httpResponse", response );
		context.setProperty( "httpServletConfig", getServletConfig() );	
		// With no configured url, the first request derives one from its own host, port, context
		// path and servlet path. Handlers and the HTTP GET servlet are set up at that point too.
		if ( path == null )		
		{
			String protocol = request.isSecure() ? "https" : "http";
			InetAddress address = InetAddress.getByName( request.getServerName() );
			String localPath = address.getHostName() + ':' + request.getServerPort() + request.getContextPath() + request.getServletPath();
			addServer( protocol + "://" + localPath );
		}
		try
		{
			// try handling request using the specified handlers
			for ( int i=0;i<handlers.length;i++ )
			{
				// The first handler that returns true ends processing, so handler order decides
				// precedence.
				if ( handlers[ i ].service( this, request, response ) )
				{
					return;
				}
			}
			// httpGet is assigned only when the servlet context maps paths to real files; without
			// it nothing else can answer.
			if ( httpGet != null )
				httpGet.service( request, response );
			else
				response.sendError( HttpServletResponse.SC_NOT_FOUND );
		}
		catch ( RedirectException ex )
		{
			response.sendRedirect( ex.getPath() );
		}
		finally
		{
			context.removeProperty( "httpRequest" );
			context.removeProperty( "httpResponse" );
			context.removeProperty( "httpServletConfig" );
		}
	}

	/**
	 * Handler types are global and static. Only servers whose addServer runs after a type is added
	 * instantiate it.
	 */
	public static void addHandlerType( Class type )
	{
		handlerTypes = (Class[]) ArrayUtil.addElement( handlerTypes, type );
	}

	public static void removeHandlerType( Class type )
	{
		handlerTypes = (Class[]) ArrayUtil.removeElement( handlerTypes, type );
	}

	public void addHandler( IServletHandler handler )
	{
		handlers = (IServletHandler[]) ArrayUtil.addElement( handlers, handler );
	}

	public void removeHandler( IServletHandler handler )
	{
		handlers = (IServletHandler[]) ArrayUtil.removeElement( handlers, handler );
	}

	public void init( ServletConfig config ) throws ServletException
	{
		super.init( config );

		// Only the first servlet initialised in the product starts the application, and destroy
		// stops only the application this instance started.
		if ( !Product.isStarted() )
		{
			ClassLoaders.setServletClassLoader( getClass().getClassLoader() );

			ServletContext servletContext = config.getServletContext();
			String webInf = servletContext.getRealPath( "WEB-INF" );
			if ( webInf != null )
			{
				// The apphome is the real path up to the last "WEB-INF", normally ending with a
				// separator.
				int index = webInf.lastIndexOf( "WEB-INF" );
				String apphome = webInf.substring( 0, index );
				app = new Application( apphome );
			}
			else
			{
				// If there is no file system path, as with an unexpanded archive, resources are
				// loaded from the servlet context instead.
				Context.application().setProperty( "electric.apphome", "" );
				app = new Application( "", new ArchiveResourceLoader( servletContext ) );
			}

			app.setHosted( true );
			app.start();
		}

		setRoot( config.getInitParameter( "httpRegistryRoot" ) );

		String commandSequence = config.getInitParameter( "electric.commands" );

		if ( commandSequence != null )
		{
			try
			{
				// Any failure in the command sequence aborts servlet initialisation.
				executeCommands( config, commandSequence );
			}
			catch ( Throwable t )
			{
				throw new ServletException( t.toString() );
			}
		}

		String url = config.getInitParameter( "electric.http.url" );

		if ( url != null )
		{
			addServer( url );
		}
	}

	// instantiate the IServletHandlers that handle specific HTTP requests.
	private void initHandlers() throws ServletException
    {
        // Each call adds new handler instances to the existing array, so repeated calls duplicate
        // handlers.
        for ( int i=0;i<handlerTypes.length;i++ )
        {
            try
            {
                Constructor ctor = handlerTypes[ i ].getConstructor( CTOR_TYPES );
                IServletHandler handler = (IServletHandler) ctor.newInstance( this );
                addHandler( handler );
            }
            catch ( InvocationTargetException ex )
            {
                throw new ServletException( ex.getTargetException().toString() );
            }
            catch ( Exception ex )
            {
                throw new ServletException( ex.toString() );
            }
        }
	}

	private void addServer( String url ) throws ServletException
	{
		setPath( url );
		
		// The path "somefile" only probes whether real paths are available. The file need not
		// exist.
		if ( getServletConfig().getServletContext().getRealPath( "somefile" ) != null )
		{
			httpGet = new HTTPGetServlet(); 
			httpGet.init( getServletConfig() );
		}

		initHandlers();
		// The server is registered under the url exactly as given.
		Servers.addServer( url, this );
	}

	public void destroy()
	{
		if ( app != null )
		{
			app.stop();
		}
	}

	public String getType()
	{
		return "http";
	}

	public String getRoot()
	{
		return root;
	}

	private void setRoot( String value )
	{
		// null becomes "/", "-" means no root, and any other value is made to end with "/". For
		// example, "svc" becomes "svc/".
		if ( value == null )
		{
			root = "/";
		}
		else if ( value.equals( "-" ) )
		{
			root = null;
		}
		else if ( value.endsWith( "/" ) )
		{
			root = value;
		}
		else
		{
			root = value + '/';
		}
	}

	public XURL getPath()
	{
		return path;
	}

	/**
	 * @return a path, relative to the root path
	 **/

	public String getLocalPath( String file )
	{
		// A file no longer than the server path has no local part. For example, with path "/glue",
		// "/glue" gives null and "/glue/x" gives the root joined with "/x".
		if ( path == null || file.length() <= path.getFile().length() )
		{
			return null;
		}

		return Strings.splice( root, file.substring( path.getFile().length() ) );
	}

	private void setPath( String url ) throws ServletException
	{
		try
		{
			path = new XURL( url );
		}
		catch ( MalformedURLException ex )
		{
			throw new ServletException( ex.toString() );
		}
	}

	private void executeCommands( ServletConfig config, String name ) throws Throwable
	{
		// Lookup order is servlet context resource, then the name as a file path, then the real
		// path under the web application.
		InputStream in = config.getServletContext().getResourceAsStream( name );
		if ( in == null )
		{
			File file = new File( name );
			if ( !file.exists() )
			{
				file = new File( config.getServletContext().getRealPath( name ) );
			}
			if ( file.exists() )
			{
				in = new FileInputStream( file );
			}
			else
			{
				throw new IllegalArgumentException( "cannot find " + name );
			}
		}
		byte[] data = Streams.readFully( in );
		// The stream is not closed if reading throws.
		in.close();
		Commands.execute( new Document( data ) );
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
