/*
 * Holds one servlet mapping (name, class name, init parameters, URL pattern, load-on-startup
 * order) and creates its servlet lazily. getServlet builds the instance through the owning
 * context's class loader and calls init once; service and startup both go through it, and shutdown
 * destroys the instance and resets both fields so a later call builds a fresh one. setContext must
 * be called before the servlet is created or getServletPath runs, since both read the context.
 */
package electric.servlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
   The Config is used to represent a servlet defined in the web.xml
   deployment descriptor.

 */
public final class Config implements ServletConfig {

  private String name;
  private Hashtable parameters = new Hashtable();
  // classname for this config
  private String className;
  private HTTPContext context;
  private String pattern = null;
  /**
   * The default of Integer.MAX_VALUE sorts configs without an explicit order last, and startup
   * still loads them because only -1 is skipped.
   */
  private int startupOrder = Integer.MAX_VALUE;

  private boolean initialized = false;
  private Servlet servlet = null;


  public Config( String name, String className ){
    this.name = name;
    this.className = className;
  }


  /**
   * The supplied instance is not yet initialized, so the first getServlet still calls init on it.
   */
  public Config( String name, Servlet servlet ){
    this.name = name;
    this.servlet = servlet;
    this.className = servlet.getClass().getName();
  }


  public String toString(){
    return new StringBuffer()
    .append( "Config( name=" )
    .append( name )
    .append( ", classname=" )
    .append( className )
    .append( ", parameters=" )
    .append( parameters )
    .append( " )" )
    .toString();
  }


  /** 
    Gets the load-on-startup relative order. A value of -1
    means the servlet is not loaded on startup.
     */

  public int getLoadOnStartup(){
    return startupOrder;
  }


  public void setLoadOnStartup( int loadOnStartup ){
    startupOrder = loadOnStartup;
  }


  public String getClassName(){
    return className;
  }


  public HTTPContext getContext(){
    return context;
  }


  public void setContext( HTTPContext context ){
    this.context = context;
  }


  public Hashtable getInitParameters(){
    return parameters;
  }


  public String getInitParameter( String name ){
    return (String) parameters.get( name );
  }


  public Enumeration getInitParameterNames(){
    return parameters.keys();
  }


  public void addInitParameter( String name, String value ){
    parameters.put( name, value );
  }


  public void removeInitParameter( String name ){
    parameters.remove( name );
  }


  public String getPattern(){
    return pattern;
  }


  public void setPattern( String pattern ){
    this.pattern = pattern;
  }


  public ServletContext getServletContext(){
    return context;
  }


  public String getServletName(){
    return name;
  }


  public synchronized Servlet getServlet()
    throws ServletException
  {
    if ( servlet == null )
      servlet = newServlet();
      
    // The initialized flag is kept apart from the null check because an instance from the
    // constructor also needs init.
    if ( !initialized ) {
      servlet.init( this );
      initialized = true;
    }
    
    return servlet;        
  }

  
  private Servlet newServlet()
    throws ServletException
  {
    try {
      // A null context or a class that is missing, abstract or not a Servlet all end up in the
      // ServletException below.
      return (Servlet) context.loadClass( className ).newInstance();
    }
    catch( Exception exception ) {
      StringBuffer buffer = new StringBuffer();

      buffer.append( "unable to find servlet class. " );
      buffer.append( "make sure it is available in either " );
      buffer.append( "WEB-INF\\classes or WEB-INF\\lib directories\n" );
      buffer.append( exception );
      throw new ServletException( buffer.toString() );
    }
  }


  public void service( ServletRequest request, ServletResponse response )
    throws ServletException, IOException
  {
    getServlet().service( request, response );
  }


  public String getServletPath( String path ){
    if ( pattern.equals("/") ){
      return "/"; // default mapping
    }
    
    if ( pattern.startsWith("/*") && !pattern.startsWith("/*.") ){
      return "/"; // wildcard mapping of the whole context
    }

    if ( pattern.indexOf("*.") != -1 ){
      // With context "/app" and path "/app/a/b.jsp", this returns "/a/b.jsp"; the root context
      // returns the path unchanged.
      return context.getPath().equals("/") ? path : path.substring( context.getPath().length() ); // extension mapping (*.jsp)
    }

    // path mapping
    int index = pattern.indexOf( "/*" );
    if ( index != -1 ){
      return pattern.substring(0, index);
    }

    // An exact pattern such as "/foo" becomes "/foo/".
    if ( !pattern.endsWith("/") ){
      return new StringBuffer().append( pattern ).append( "/" ).toString();
    }
    return pattern;
  }


  public synchronized void startup()
    throws ServletException
  {
    // -1 opts out; every other value creates and initializes the servlet now.
    if ( startupOrder != -1 ){
      getServlet();
    }
  }


  public synchronized void shutdown(){
    if ( servlet == null ){
      return;
    }

    // Anything thrown by destroy is swallowed so the fields below are still reset.
    try {        
      servlet.destroy();
    }
    catch( Throwable t ){}
    
    servlet = null;
    initialized = false;
  }
  
}
