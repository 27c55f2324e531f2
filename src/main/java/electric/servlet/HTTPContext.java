package electric.servlet;

import electric.security.IGuard;
import electric.security.IRealm;
import electric.security.Realms;
import electric.security.guards.Authenticate;
import electric.security.guards.path.IPathGuards;
import electric.security.guards.path.PathGuards;
import electric.servlet.authenticators.BasicAuthenticator;
import electric.servlet.authenticators.DigestAuthenticator;
import electric.servlet.authenticators.IHTTPAuthenticator;
import electric.servlet.dispatcher.ServletRequestDispatcher;
import electric.servlet.httpget.HTTPGetServlet;
import electric.servlet.sessions.HTTPSession;
import electric.session.SessionReaper;
import electric.util.ArrayUtil;
import electric.util.BubbleSort;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.http.IHTTPConstants;
import electric.util.io.FileUtil;
import electric.util.log.Log;
import electric.util.mime.MIMETypes;
import electric.util.product.Product;
import electric.util.product.ProductInfo;
import electric.util.thread.Tasks;
import electric.webserver.WebServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The HTTPContext is used to represent a web application deployed as per the
 * web.xml deployment
 * descriptor specification. A HTTPContext is associated with a ServletContext
 * within a servlet engine.
 */

public final class HTTPContext implements ServletContext, IServletConstants, IHTTPConstants
{

  private static final ConfigComparator configComparator = new ConfigComparator();

  private static final Enumeration NO_GUARDS = new Vector().elements();

  private static final long SECURITY_EVENT = Log.getCode( "SECURITY" );

  //defaults to every minute
  private static long REAP_CYCLE = 60000;

  private static String defaultRealm;
  private static String defaultAuthMethod;

  private Hashtable pathToConfig = new Hashtable();
  private String path;
  private String docBase;
  private Hashtable configs = new Hashtable();
  private Hashtable attributes = new Hashtable();
  private Hashtable parameters = new Hashtable();

  private Hashtable mimeTypes = new Hashtable();

  private ClassLoader loader;
  private ServletEngine servletEngine;
  private String servletContextName;

  private Hashtable idToSession = new Hashtable();

  private Hashtable exceptionTypes = new Hashtable();
  private Hashtable errorCodes = new Hashtable();

  private IPathGuards pathGuards = new PathGuards();
  private HTTPGetServlet httpGet = new HTTPGetServlet();

  private IRealm realm;
  private IHTTPAuthenticator authenticator = new BasicAuthenticator();

  private HTTPContextListeners contextListeners = new HTTPContextListeners( this );

  /**
   * Constructs a HTTPContext with the specified docBase
   * 
   * @param docBase
   *          the root directory on the filesystem containing the webapplication
   */
  public HTTPContext( String docBase )
  {
    this( docBase, new PathGuards() );
  }

  /**
   * Constructs a HTTPContext with the specified docBase
   * 
   * @param docBase
   *          the root directory on the filesystem containing the webapplication
   * @param pathGuards
   *          access control guards to use
   */
  public HTTPContext( String docBase, IPathGuards pathGuards )
  {
    this.docBase = normalize( docBase );
    if ( docBase != null )
    {
      try
      {
        initLoader();
      }
      catch ( IOException exception )
      {
        exception.printStackTrace();
      }
    }

    this.pathGuards = pathGuards;

    setDocBase( docBase );

    startSessionReaper();

    if ( defaultAuthMethod != null )
    {
      setAuthMethod( defaultAuthMethod );
    }

    if ( defaultRealm != null )
    {
      if ( Realms.getRealm( defaultRealm ) == null )
      {
        if ( Log.isLogging( SECURITY_EVENT ) )
        {
          Log.log( SECURITY_EVENT, new StringBuffer().append( "Could not access default realm, services on " ).append( path ).append( " may be inaccessible." )
              .toString() );
        }
      }
      else
      {
        setRealm( Realms.getRealm( defaultRealm ) );
      }
    }
  }

  public String toString()
  {
    return new StringBuffer().append( "Context( path=" ).append( path ).append( ", docBase=" ).append( docBase ).append( ", configs=" ).append( configs ).append(
        " )" ).toString();
  }

  /**
   * Adds a servlet config to be associated with the specified pattern
   * 
   * @param pattern
   *          the pattern for the servlet
   * @param config
   *          the config for the servlet
   */
  public void addConfig( String pattern, Config config )
  {
    config.setContext( this );
    config.setPattern( pattern );
    configs.put( pattern, config );
    flushCache();
  }

  /**
   * Gets the servlet config associated with a pattern. This returns null if no
   * config is associated with the specified
   * pattern
   * 
   * @return the servlet's config
   * @see Config
   */
  public Config getConfig( String pattern )
  {
    return (Config) configs.get( pattern );
  }

  /**
   * Gets the hashtable of configs, keyed off pattern
   * 
   * @return Hashtable of Config objects
   */
  public Hashtable getConfigs()
  {
    return configs;
  }

  /**
   * Returns the configs in a sorted order based on their load-on-startup order
   * 
   * @return Config[]
   */
  public Config[] getSortedConfigs()
  {
    Config[] configs = new Config[this.configs.size()];
    int index = 0;

    for ( Enumeration enumeration = this.configs.elements(); enumeration.hasMoreElements(); )
    {
      configs[index++] = (Config) enumeration.nextElement();
    }

    BubbleSort.sort( configs, configComparator );

    return configs;
  }

  /**
   * Gets the servlet engine this context is running in. This returns null if it
   * has not been assigned to a servlet engine
   * 
   * @return the servlet engine
   * @see ServletEngine
   */
  public ServletEngine getServletEngine()
  {
    return servletEngine;
  }

  /**
   * Associates this context with a servlet engine
   * 
   * @param servletEngine
   *          the servlet engine this context is running in
   */
  public void setServletEngine( ServletEngine servletEngine )
  {
    this.servletEngine = servletEngine;
  }

  /**
   * Returns the servlet context name
   * 
   * @return the servlet context name
   */
  public String getServletContextName()
  {
    return servletContextName;
  }

  /**
   * Returns the path that this context represents
   * 
   * @return the path for this context
   */
  public String getPath()
  {
    return path;
  }

  /**
   * Sets the path for this context
   * 
   * @param path
   *          the path for this context
   */
  public void setPath( String path )
  {
    String newPath = normalize( path );

    if ( !newPath.startsWith( "/" ) )
    {
      newPath = new StringBuffer().append( "/" ).append( newPath ).toString();
    }

    if ( newPath.endsWith( "/" ) && !newPath.equals( "/" ) )
    {
      newPath = newPath.substring( 0, newPath.length() - 1 );
    }

    this.path = newPath;
  }

  /**
   * Returns the root directory for this context on its host's filesystem
   * 
   * @return the root directory for this context
   */
  public String getDocBase()
  {
    return docBase;
  }

  /**
   * Sets the root directory for this context
   * 
   * @param docBase
   *          the root directory for this context
   */
  public void setDocBase( String docBase )
  {
    this.docBase = normalize( docBase );

    if ( (docBase != null) && (getConfig( "/" ) == null) )
    {
      addConfig( "/", new Config( "http-get", httpGet ) );
    }
  }

  /**
   * Returns the object bound with the specified name in this servlet context, or
   * null if no
   * object is bound under the name
   * 
   * @param name
   *          a String specifying the name of the attribute
   */
  public Object getAttribute( String name )
  {
    return attributes.get( name );
  }

  /**
   * Returns an Enumeration containing the attribute names available within this
   * servlet context. Use the
   * getAttribute( java.lang.String ) method with an attribute name to get the
   * value of an attribute
   */

  public Enumeration getAttributeNames()
  {
    return attributes.keys();
  }

  /**
   * Removes the attribute with the given name from this servlet context.
   * 
   * @param name
   *          a String containing the name of the attribute to be removed
   */

  public void removeAttribute( String name )
  {
    if ( name == null )
    {
      return;
    }

    Object old = attributes.remove( name );

    contextListeners.notifyAttributeRemoved( name, old );
  }

  /**
   * Binds an object to a given attribute name in this servlet context. If the
   * name specified is already used for an
   * attribute, this method will replace the attribute with the new to the new
   * attribute. If listeners are
   * configured on the ServletContext the container notifies them accordingly. If
   * a null value is passed, the effect is
   * the same as calling removeAttribute().
   * 
   * <br>
   * Attribute names should follow the same convention as package names. The Java
   * Servlet API specification reserves
   * names matching java.*, javax.*, and sun.*.
   * 
   * @param name
   *          a String specifying the name of the attribute
   * @param object
   *          an Object representing the attribute to be bound
   */

  public void setAttribute( String name, Object object )
  {
    if ( name == null )
    {
      return;
    }

    if ( object == null )
    {
      removeAttribute( name );
      return;
    }

    Object old = attributes.get( name );
    attributes.put( name, object );

    if ( old != null )
    {
      contextListeners.notifyAttributeReplaced( name, old );
    }
    else
    {
      contextListeners.notifyAttributeAdded( name, object );
    }
  }

  /**
   * Returns a String containing the value of the named context-wide
   * initialization parameter, or null if the parameter does not exist.
   * 
   * This method can make available configuration information useful to an entire
   * "web application". For example, it can provide a webmaster's email address
   * or the name of a system that holds critical data.
   * 
   * @param name
   *          a String containing the name of the parameter whose value requested
   * @see ServletConfig#getInitParameter( java.lang.String )
   */

  public String getInitParameter( String name )
  {
    return (String) parameters.get( name );
  }

  /**
   * Returns the names of the context's initialization parameters as an
   * Enumeration of String objects, or an empty
   * Enumeration if the context has no initialization parameters.
   * 
   * @see ServletConfig#getInitParameterNames()
   */
  public Enumeration getInitParameterNames()
  {
    return parameters.keys();
  }

  /**
   * Adds an initialization parameter for use by the webapp
   * 
   * @param name
   *          the name of the parameter
   * @param value
   *          the value
   */
  public void addInitParameter( String name, String value )
  {
    parameters.put( name, value );
  }

  /**
   * Removes an initialization parameter for use by the webapp
   * 
   * @param name
   *          the name of the parameter
   */
  public void removeInitParameter( String name )
  {
    parameters.remove( name );
  }

  /**
   * Returns the major version of the Java Servlet API that this servlet container
   * supports. All
   * implementations that comply with Version 2.2 must have this method return the
   * integer 2.
   */
  public int getMajorVersion()
  {
    return 2;
  }

  /**
   * Returns the minor version of the Servlet API that this servlet container
   * supports. All
   * implementations that comply with Version 2.2 must have this method return the
   * integer 2.
   */
  public int getMinorVersion()
  {
    return 2;
  }

  /**
   * Writes the specified message and exception to the servlet log.
   * 
   * @param exception
   *          the Exception to log
   * @param message
   *          the message to log
   */
  public void log( Exception exception, String message )
  {
    log( message, exception );
  }

  /**
   * Writes the specified message to the servlet log.
   */
  public void log( String message )
  {
    Log.log( SERVLET_EVENT, message );
  }

  /**
   * Writes an explanatory message and a stack trace for a given Throwable
   * exception to the servlet log.
   * 
   * @param message
   *          the message
   * @param throwable
   *          the exception
   */
  public void log( String message, Throwable throwable )
  {
    StringWriter writer = new StringWriter();
    throwable.printStackTrace( new PrintWriter( writer ) );
    Log.log( SERVLET_EVENT, new StringBuffer().append( message ).append( " - " ).append( writer.toString() ).toString() );
  }

  /**
   * Returns a RequestDispatcher object for a resource located inside the context
   * and named by <i>name</i>. This method
   * returns null if it cannot return a RequestDispatcher.
   * 
   * <br>
   * The difference between this method and getRequestDispatcher( java.lang.String )
   * is that this method takes
   * a <i>name</i> argument rather than a path argument.
   * 
   * @param name
   *          a String specifying the name of a servlet to wrap
   */

  public synchronized RequestDispatcher getNamedDispatcher( String name )
  {
    for ( Enumeration enumeration = configs.elements(); enumeration.hasMoreElements(); )
    {
      Config config = (Config) enumeration.nextElement();
      if ( config.getServletName().equalsIgnoreCase( name ) )
      {
        return new ServletRequestDispatcher( config, null );
      }
    }
    return null;

  }

  /**
   * Returns a RequestDispatcher object for a resource located at the specified
   * path. A RequestDispatcher object can be
   * used to forward a request to the resource or to include the resource in a
   * response. The resource can be
   * dynamic or static.
   * 
   * <br>
   * The pathname specified by path may be relative, although it cannot extend
   * outside the current servlet context. If
   * the path begins with a "/" it is interpreted as relative to the current
   * context root. If the context has not yet
   * been assigned to a servlet engine, or cannot return a RequestDispatcher for
   * any reason, this method returns null.
   * 
   * 
   * The name of a resource is a path that is relative to the context of the
   * HTTPContext. The name of a resource is the
   * subset of its absolute path that excludes the context path.
   * 
   * The path must begin with a "/" and is interpreted as relative to the current
   * context root.
   * 
   * This method will return null if the HTTPContext cannot return a
   * RequestDispatcher for any reason.
   * 
   * @param path
   *          a String specifying the pathname to the resource
   * @see RequestDispatcher
   * @see ServletRequest#getRequestDispatcher( java.lang.String )
   */

  public RequestDispatcher getRequestDispatcher( String path )
  {
    String realPath = Strings.splice( "/", normalize( path ) );
    Config config = matchConfig( Strings.head( realPath, '?' ) );
    if ( config == null )
    {
      return null;
    }

    if ( !realPath.startsWith( this.path ) )
    {
      realPath = Strings.splice( this.path, realPath );
    }

    return new ServletRequestDispatcher( config, realPath );
  }

  /**
   * Returns a URL to the resource that maps to the specified path. The path must
   * begin with a "/" and is interpreted
   * as relative to the current context root.
   * 
   * <br>
   * This method returns null if no resource is mapped to the pathname.
   * 
   * Some containers may allow writing to the URL returned by this method using
   * the methods of the URL class.
   * 
   * The resource content is returned directly, so be aware that requesting a .jsp
   * page returns the JSP source code. Use
   * a RequestDispatcher instead to include results of an execution.
   * 
   * This method has a different purpose than java.lang.Class.getResource>, which
   * looks up resources based on a class
   * loader. This method does not use class loaders.
   * 
   * @param path
   *          a String specifying the path to the resource
   */

  public URL getResource( String path )
    throws MalformedURLException
  {
    if ( !XURL.hasProtocol( path ) )
    {
      String realPath = getRealPath( path );
      return realPath == null ? null : FileUtil.getURL( new File( realPath ) );
    }
    return new URL( path );
  }

  /**
   * Returns the resource located at the named path as an InputStream R object.
   * The data in the InputStream can be
   * of any type or length. The path must be specified according to the rules
   * given in getResource. This method
   * returns null if no resource exists at the specified path.
   * 
   * Meta-information such as content length and content type that is available
   * via getResource method is lost when
   * using this method.
   * 
   * The servlet container must implement the URL handlers and URLConnection
   * objects necessary to access the resource.
   * 
   * This method is different from java.lang.Class.getResourceAsStream, which uses
   * a class loader. This method allows
   * servlet containers to make a resource available to a servlet from any
   * location, without using a class loader.
   * 
   * @param path
   *          a String specifying the path to the resource
   */

  public InputStream getResourceAsStream( String path )
  {
    try
    {
      URL url = getResource( path );
      return url == null ? null : url.openStream();
    }
    catch ( IOException e )
    {
      if ( Log.isLogging( "EXCEPTION" ) )
      {
        Log.log( "EXCEPTION", e );
      }
    }
    return null;
  }

  /**
   * Returns a Collection containing the paths to resources within the servlet
   * context with the specified path prefix.
   * The names of all resources whose paths start with the specified path prefix
   * are returned.
   * 
   * If multiple web application resources have the same path, although in
   * different JAR files, only the first such
   * resource in the search order is returned.
   * 
   * 
   * The path must begin with a "/" and is interpreted as relative to the docbase
   * for this context. The returned paths
   * indicate the paths of the entries in the file or directory of the docbase,
   * and are not absolute paths.
   */

  public Set getResourcePaths( String path )
  {
    if ( !path.startsWith( "/" ) )
    {
      throw new IllegalArgumentException( new StringBuffer().append( "url " ).append( path ).append( " does not start with a slash" ).toString() );
    }

    String realPath = getRealPath( path );

    if ( realPath == null )
    {
      return null;
    }

    Set resources = new HashSet();
    File file = new File( realPath );

    if ( file.isDirectory() )
    {
      String[] list = file.list();

      for ( int index = 0; index < list.length; index++ )
      {
        resources.add( list[index] );
      }

      return resources;
    }
    else
    {
      resources.add( path );

      return resources;
    }
  }

  /**
   * Use getContext
   * 
   * @see ServletContext#getContext( java.lang.String )
   */
  public ServletContext getContext( String uri )
  {
    return servletEngine.getContext( uri );
  }

  /**
   * Returns a String containing the real path for a given virtual path. For
   * example, the path "/index.html" returns the
   * absolute file path on the server's filesystem would be served by a request
   * for "http://host/contextPath/index.html",
   * where contextPath is the context path of this ServletContext..
   * 
   * The real path returned will be in a form appropriate to the computer and
   * operating system on which the servlet
   * container is running, including the proper path separators. This method
   * returns null if Electric XML is unable to
   * map the path to a real path for any reason (such as when the content is being
   * made available from a .war archive).
   */

  public String getRealPath( String path )
  {
    return docBase == null ? null : Strings.splice( docBase, normalize( path ) );
  }

  /**
   * Returns the name and version of the servlet container on which the servlet is
   * running.
   * 
   * The following example shows typical results: GLUE/1.0
   */

  public String getServerInfo()
  {
    ProductInfo info = Product.getProductConfig().getProductInfo();
    return new StringBuffer().append( "GLUE/" ).append( info.getMajorVersion() ).append( "." ).append( info.getMinorVersion() ).toString();
  }

  /**
   * Adds a mime type to be associated with the specified extension
   * 
   * @param extension
   *          the extension for the mime type
   * @param mimetype
   *          the mime type
   */
  public void addMimeType( String extension, String mimetype )
  {
    mimeTypes.put( extension, mimetype );
  }

  /**
   * Removes a mime type to be associated with the specified extension
   * 
   * @param extension
   *          the extension to remove
   */
  public void removeMimeType( String extension )
  {
    mimeTypes.remove( extension );
  }

  /**
   * Returns the mime type of the specified file, or null if the mime type is not
   * known
   * 
   * @param file
   *          the name of the file
   * @return String the mime type of the specified file
   */
  public String getMimeType( String file )
  {
    if ( file == null )
    {
      return null;
    }

    String extension = Strings.extension( file );
    String mimeType = (String) mimeTypes.get( extension );
    return mimeType != null ? mimeType : MIMETypes.getMimeType( extension );
  }

  /**
   * Gets the hashtable of mime types, keyed off extension
   * 
   * @return Hashtable of <extension, mimetype> pairs
   */
  public Hashtable getMimeTypes()
  {
    return mimeTypes;
  }

  /**
   * Not supported, always returns null
   */
  public Servlet getServlet( String name )
  {
    return null;
  }

  public Enumeration getServletNames()
  {
    return null;
  }

  public Enumeration getServlets()
  {
    return null;
  }

  protected Config matchConfig( String path )
  {
    path = normalize( path );

    Config config = getCache( path );

    if ( config == null )
    {
      config = findConfig( path );

      if ( config != null && configs.get( path ) == config )
      {
        putCache( path, config );
      }
    }

    return config;
  }

  private Config findConfig( String path )
  {
    // try an exact match for pattern
    Config config = getConfig( path );
    if ( config != null )
    {
      return config;
    }

    // try an exact match for extension pattern
    int lastIndexOfSeperator, lastIndexOfDot = path.lastIndexOf( '.' );
    if ( lastIndexOfDot >= 0 )
    {
      String extension = path.substring( lastIndexOfDot + 1 );
      config = getConfig( new StringBuffer().append( "*." ).append( extension ).toString() );
      if ( config != null )
      {
        return config;
      }
    }

    // not matched, try wildcard
    lastIndexOfSeperator = path.lastIndexOf( '/' );
    while ( lastIndexOfSeperator >= 0 )
    {
      config = getConfig( new StringBuffer().append( path.substring( 0, lastIndexOfSeperator + 1 ) ).append( "*" ).toString() );
      if ( config != null )
      {
        return config;
      }
      lastIndexOfSeperator = path.lastIndexOf( '/', lastIndexOfSeperator - 1 );
    }

    // not matched, try default mapping
    config = getConfig( "/" );
    if ( config != null )
    {
      return config;
    }

    // not matched, try empty string mapping
    config = getConfig( "" );

    return config;
  }

  public void startup()
    throws ServletException
  {
    Config[] configs = getSortedConfigs();
    for ( int i = 0; i < configs.length; i++ )
    {
      configs[i].startup();
    }

    contextListeners.notifyStartup();
  }

  public void shutdown()
  {
    for ( Enumeration enumeration = configs.elements(); enumeration.hasMoreElements(); )
    {
      Config config = (Config) enumeration.nextElement();
      config.shutdown();
    }

    contextListeners.notifyShutdown();
  }

  private void putCache( String path, Config config )
  {
    pathToConfig.put( path, config );
  }

  private Config getCache( String path )
  {
    return (Config) pathToConfig.get( path );
  }

  private void flushCache()
  {
    pathToConfig = new Hashtable();
  }

  private void initLoader()
    throws IOException
  {
    if ( loader != null )
    {
      return;
    }

    File baseDirectory = new File( new StringBuffer().append( docBase ).append( File.separatorChar ).append( "WEB-INF" ).toString() );

    if ( !baseDirectory.exists() )
    {
      return;
    }

    prepareTmpDirectory( baseDirectory );

    // create a URL for each .jar or .zip file and the class directory

    URL[] urls = getResourceURLs( baseDirectory );

    // create a URLClassLoader reflectively; on failure the loader stays unset
    try
    {
      this.loader = (ClassLoader) Class.forName( "java.net.URLClassLoader" ).getConstructor( urls.getClass() ).newInstance( new Object[] { urls } );
    }
    catch ( Exception exception )
    {}
  }

  private void prepareTmpDirectory( File baseDirectory )
    throws IOException
  {
    File tmpDirectory = new File( baseDirectory, "tmp" );

    if ( !tmpDirectory.exists() )
    {
      tmpDirectory.mkdir();
    }

    setAttribute( "javax.servlet.context.tempdir", tmpDirectory );
  }

  private URL[] getResourceURLs( File baseDirectory )
    throws MalformedURLException
  {
    Vector urls = new Vector();

    File classesDirectory = new File( baseDirectory, "classes" );

    if ( classesDirectory.exists() )
    {
      urls.addElement( FileUtil.getURL( classesDirectory ) );
    }

    File libDirectory = new File( baseDirectory, "lib" );

    if ( libDirectory.exists() )
    {
      File[] files = FileUtil.listFiles( libDirectory );

      for ( int i = 0; i < files.length; i++ )
      {
        String name = files[i].getName();

        if ( name.endsWith( ".jar" ) || name.endsWith( ".zip" ) )
        {
          urls.addElement( FileUtil.getURL( files[i] ) );
        }
      }
    }

    URL[] result = new URL[urls.size()];
    urls.copyInto( result );
    return result;
  }

  /**
   * Load a class using this context's classloader if it exists
   */
  public Class loadClass( String classname )
    throws ClassNotFoundException
  {
    return loader == null ? Class.forName( classname ) : loader.loadClass( classname );
  }

  /**
   * Set the per context class loader to use
   * 
   * @param loader
   *          the class loader to use
   */
  public void setClassLoader( ClassLoader loader )
  {
    this.loader = loader;
  }

  /**
   * Gets the class loader this context is using
   * 
   * @return the class loader for this context
   */
  public ClassLoader getClassLoader()
  {
    return loader;
  }

  private static String normalize( String path )
  {
    return path == null ? path : path.replace( '\\', '/' );
  }

  /**
   * Services an inbound servlet request
   * 
   * @param pathInContext
   *          the request path; the context path is stripped before matching
   * @param _request
   *          the servlet request
   * @param _response
   *          the servlet response
   */
  public Config service( String pathInContext, ServletRequest _request, ServletResponse _response )
    throws ServletException, IOException
  {
    InboundHTTPRequest request = (InboundHTTPRequest) _request;
    OutboundHTTPResponse response = (OutboundHTTPResponse) _response;

    if ( getPath().length() > 1 )
    {
      pathInContext = pathInContext.substring( getPath().length() );
    }

    Config config = matchConfig( pathInContext );
    if ( config == null )
    {
      response.sendError( 404, new StringBuffer().append( "cannot find " ).append( pathInContext ).toString() );
      return null;
    }

    if ( !authorize( request, response, pathInContext ) )
    {
      return null;

    }

    request.setConfig( config );
    response.setConfig( config );

    // tickle the session
    request.getSession( false );

    try
    {
      config.service( request, response );
      if ( response.getStatus() != 200 )
      {
        String redirect = getErrorPage( response.getStatus() );
        if ( redirect != null )
        {
          response.sendRedirect( Strings.splice( getPath(), redirect ) );
      }
    }
  }

  catch ( ServletException exception )
  {
    String redirect = getErrorPage( exception.getClass().getName() );
    if ( redirect == null )
    {
      throw exception;
    }

    response.sendRedirect( Strings.splice( getPath(), redirect ) );
  }

  return config;
}

/**
 * Gets the parent web server that this context is running in
 */
public WebServer getWebServer()
{
  return servletEngine.getWebServer();
}

/**
 * Gets the session with a specified id, returning null if no such session
 * exists
 * 
 * @param id
 *          the session id
 * @return the session
 */
public HTTPSession getSession( String id )
{
  return (HTTPSession) idToSession.get( id );
}

/**
 * Removes the session with a given id, returning the session that was removed
 * 
 * @param id
 *          the session id
 * @return the session
 */
public HTTPSession removeSession( String id )
{
  return (HTTPSession) idToSession.remove( id );
}

/**
 * Generates a new HTTP session
 * 
 * @return the new session
 */
public HTTPSession newSession()
{
  HTTPSession session = new HTTPSession( this );
  idToSession.put( session.getId(), session );
  return session;
}

/**
 * Sets the frequency in milliseconds for reaping expired sessions, defaulting
 * to 60 seconds if not set
 * 
 * @param reapCycle
 *          the reap cycle in milliseconds
 */
public static void setReapCycle( long reapCycle )
{
  REAP_CYCLE = reapCycle;
}

/**
 * Gets the frequency in milliseconds for reaping expired sessions
 * 
 * @return the reap cycle in milliseconds
 */
public static long getReapCycle()
{
  return REAP_CYCLE;
}

private void startSessionReaper()
{
  SessionReaper reaper = new SessionReaper( idToSession );
  Tasks.getShared().runAfter( reaper, REAP_CYCLE, "session reaper", REAP_CYCLE, false );
}

/**
 * Adds a new welcome file to the list of currently configured welcome files.
 * 
 * @param filename
 *          the file to add
 */
public void addWelcomeFile( String filename )
{
  httpGet.addWelcomeFile( filename );
}

/**
 * Removes a welcome file to the list of currently configured welcome files.
 * 
 * @param filename
 *          the file to remove
 */
public void removeWelcomeFile( String filename )
{
  httpGet.removeWelcomeFile( filename );
}

/**
 * Adds a new error page to map a given exception to a URL to display.
 * 
 * @param exception
 *          the name of the exception to map the error page to
 * @param page
 *          the URL to the error page
 */
public void addErrorPage( String exception, String page )
{
  exceptionTypes.put( exception, page );
}

/**
 * Returns the URL to the error page associated with the specified exception
 * type.
 * 
 * @param exception
 *          the name of the exception
 * @return the URL to the error page for the specified exception type.
 */
public String getErrorPage( String exception )
{
  return (String) exceptionTypes.get( exception );
}

/**
 * Adds a new error page to map a given HTTP status code to a URL to display.
 * 
 * @param errorCode
 *          the HTTP status code to map the error page to
 * @param page
 *          the URL to the error page
 */
public void addErrorPage( int errorCode, String page )
{
  errorCodes.put( new Integer( errorCode ), page );
}

/**
 * Returns the URL to the error page associated with the specified error code.
 * 
 * @param errorCode
 *          the status code of the error
 * @return the URL to the error page for the specified error code.
 */
public String getErrorPage( int errorCode )
{
  return (String) errorCodes.get( new Integer( errorCode ) );
}

/**
 * Sets the security realm associated with this context
 * 
 * @param realm
 *          the security realm for the context
 */
public void setRealm( IRealm realm )
{
  this.realm = realm;
}

/**
 * Returns the security realm associated with this context
 * 
 * @return the security realm for this context
 */
public IRealm getRealm()
{
  return realm;
}

/**
 * Sets the default auth method for new contexts
 * 
 * @param authMethod
 *          the new authentication type
 */
public static void setDefaultAuthMethod( String authMethod )
{
  HTTPContext.defaultAuthMethod = authMethod;
}

/**
 * Returns the default auth method
 * 
 * @return the auth method
 */
public static String getDefaultAuthMethod()
{
  return defaultAuthMethod;
}

/**
 * Returns the auth method
 * 
 * @return the auth method
 */
public String getAuthMethod()
{
  return authenticator != null ? authenticator.getAuthMethod() : null;
}

/**
 * Sets the auth method
 * 
 * @param authMethod
 *          the new authentication method
 */
public void setAuthMethod( String authMethod )
{
  authMethod = authMethod.trim();

  if ( authenticator != null && authenticator.getAuthMethod().equals( authMethod ) )
  {
    return;
  }

  if ( "DIGEST".equalsIgnoreCase( authMethod ) )
  {
    authenticator = new DigestAuthenticator();
  }
  else if ( "BASIC".equalsIgnoreCase( authMethod ) )
  {
    authenticator = new BasicAuthenticator();
  }
  else
  {
    // no other method (such as form) is served here, so its guarded paths ask for basic
    authenticator = new BasicAuthenticator();
  }
}

private boolean authorize( InboundHTTPRequest request, OutboundHTTPResponse response, String pathInContext )
  throws IOException
{
  Enumeration guards = getAllGuards( pathInContext );
  if ( !guards.hasMoreElements() )
  {
    return true;
  }

  if ( realm == null )
  {
    return authenticator.requestAuthentication( request, response, null );
  }

  String[] authorizedUsers = getAuthorizedUsers( request, realm );
  while ( guards.hasMoreElements() )
  {
    if ( !isAuthorized( (IGuard) guards.nextElement(), authorizedUsers ) )
    {
      return authenticator.requestAuthentication( request, response, realm );
    }
  }

  return true;
}

private String[] getAuthorizedUsers( InboundHTTPRequest request, IRealm realm )
{
  String[] authorizedUsers = new String[0];

  for ( Enumeration enumeration = request.getHeaders( "Authorization" ); enumeration.hasMoreElements(); )
  {
    String authorization = (String) enumeration.nextElement();
    String authMethod = new StringTokenizer( authorization ).nextToken();

    if ( !getAuthMethod().equalsIgnoreCase( authMethod ) )
    {
      continue;
    }

    String[] users = authenticator.getAuthorizedUsers( request, realm, authorization );
    authorizedUsers = (String[]) ArrayUtil.addElements( authorizedUsers, users );
  }

  return authorizedUsers;
}

/**
 * Gets the guards for a given path
 * 
 * @param path
 *          the path
 * @return the guards
 */
public synchronized Enumeration getGuards( String path ){
	return pathGuards.getGuards( path );
}

/**
 * Gets all guards associated with the specified path. A list of all the guards
 * associated with all paths that contain the
 * specified path will be returned.
 * 
 * @param path
 *          the path
 * @return the guards
 */

public synchronized Enumeration getAllGuards( String path )
{
  if ( pathGuards.isEmpty() || path.endsWith( ".wsdl" ) )
  {
    return NO_GUARDS;
  }

  Vector guards = null;
  StringBuffer buffer = new StringBuffer();
  char c;

  for ( int i = 0; i < path.length(); i++ )
  {
    c = path.charAt( i );

    if ( (c == '/') && (i > 0) )
    {
      guards = addGuards( guards, buffer.toString() );
    }

    buffer.append( c );

    if ( (c == '/') || (i == path.length() - 1) )
    {
      guards = addGuards( guards, buffer.toString() );
    }
  }

  return guards == null ? NO_GUARDS : guards.elements();
}

private Vector addGuards( Vector someGuards, String path )
{
  Enumeration guards = getGuards( path );

  if ( !guards.hasMoreElements() )
  {
    return someGuards;
  }

  if ( someGuards == null )
  {
    someGuards = new Vector();
  }

  while ( guards.hasMoreElements() )
  {
    someGuards.addElement( guards.nextElement() );
  }

  return someGuards;
}

/**
 * Adds an authentication guard to a specified path
 * 
 * @param path
 *          the path
 */
public synchronized void addGuard( String path ){
	addGuard( path, new Authenticate() );
}


/**
 * Adds a guard to a specified path
 * 
 * @param path
 *          the path
 * @param guard
 *          the guard
 */
public synchronized void addGuard( String path, IGuard guard ){
	pathGuards.addGuard( path, guard );
}

private boolean isAuthorized( IGuard guard, String[] authorizedUsers )
{
  for ( int i = 0; i < authorizedUsers.length; i++ )
  {
    try
    {
      guard.check( realm, authorizedUsers[i] );
      return true;
    }
    catch ( SecurityException exception )
    {}
  }
  return false;
}

/**
 * Returns the default realm to use for the auth-realm attribute
 * 
 * @return the default realm name
 */
public static String getDefaultRealmName()
{
  return defaultRealm;
}

/**
 * Sets the default realm to use for the auth-realm attribute
 * 
 * @param defaultRealm
 *          the the default realm name
 */
public static void setDefaultRealm( String defaultRealm )
{
  HTTPContext.defaultRealm = defaultRealm;
}

/**
 * adds a listener by classname
 */
public synchronized void addListener( String classname )
{
  contextListeners.addListener( classname );
}

}
