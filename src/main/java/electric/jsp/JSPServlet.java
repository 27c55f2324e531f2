package electric.jsp;

import electric.servlet.HTTPContext;
import electric.util.classloader.ClassLoaders;
import electric.util.classpath.IClassPathSource;
import electric.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.servlet.GenericServlet;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * JSPServlet delegates to the Jasper JspServlet and passes along the appropriate
 * classpath attribute on each request.
 */
public class JSPServlet extends GenericServlet
{
   public static final String CLASSPATH_ATTRIBUTE = "org.apache.catalina.jsp_classpath";
   public static final String CLASSPATH_SOURCE_ATTRIBUTE = "electric.classpathsource";
   public static final String SERVLET_CLASS = "org.apache.jasper.servlet.JspServlet";

   private static final long WARNING_EVENT = Log.getCode( "WARNING" );

   /**
    * the real JspServlet
    */
   private Servlet theServlet = null;

   /**
    * the configuration object
    */
   private ServletConfig config = null;

   /**
    * the context class loader while Jasper runs
    */
   private ClassLoader jspLoader = null;

   /**
    * method used to process requests
    */
   public void service( ServletRequest request, ServletResponse response ) throws ServletException, IOException
   {
      if( theServlet == null )
         throw new ServletException( "the jsp servlet is null" );

      setClassPath( config.getServletContext() );
      ClassLoader previous = ClassLoaders.getContextClassLoader();
      ClassLoaders.setContextClassLoader( jspLoader );
      try { theServlet.service( request, response ); } finally { ClassLoaders.setContextClassLoader( previous ); }
   }

   /**
    * passes the class path of the classpath source, if any, to Jasper
    */
   private static void setClassPath( ServletContext context )
   {
      // The source is read on every request, so a classpath that changes after init reaches each
      // later compile.
      Object sourceObject =  context.getAttribute( CLASSPATH_SOURCE_ATTRIBUTE );
      if( sourceObject != null )
      {
         String[] classpath = ((IClassPathSource)sourceObject).getClassPath();
         StringBuffer buffer = new StringBuffer();
         // Each entry is followed by the separator, so the result ends with one; an empty
         // classpath yields an empty string.
         for( int i = 0; i < classpath.length; i++ )
            buffer.append( classpath[i] + File.pathSeparator );

         context.setAttribute( CLASSPATH_ATTRIBUTE, buffer.toString() );
      }
   }

   /**
    * method used to initialize servlet instance
    */
   public void init( ServletConfig config ) throws ServletException
   {
      ClassLoader loader = null;
      if( config.getServletContext() instanceof HTTPContext )
         loader = ((HTTPContext)config.getServletContext()).getClassLoader();
      else
         loader = this.getClass().getClassLoader();

      try
      {
         // An instance made by an earlier init is kept rather than replaced.
         if( theServlet == null )
            theServlet = (Servlet)ClassLoaders.loadClass( SERVLET_CLASS, loader ).newInstance();
      }
      catch( ClassNotFoundException e )
      {
         String message = "unable to locate jasper JspServlet class. make sure jsp.jar, xerces.jar and " +
                          "JDK's tools.jar are available to the application";

         // The hint is logged as a warning before the class-not-found is rethrown, so the cause
         // reaches the log even when the caller drops it.
         if( Log.isLogging( WARNING_EVENT ))
            Log.log( WARNING_EVENT, message );

         throw new ServletException( e );
      }
      catch( Exception e )
      {
         throw new ServletException( e );
      }

      // Any other instantiation failure is rethrown above, so theServlet is set here.
      // Jasper takes the thread's context loader as its parent loader and needs a URLClassLoader,
      // which this JDK's system loader is not.
      jspLoader = new URLClassLoader( new URL[ 0 ], loader != null ? loader : getClass().getClassLoader() );
      ClassLoader previous = ClassLoaders.getContextClassLoader();
      ClassLoaders.setContextClassLoader( jspLoader );
      try { setClassPath( config.getServletContext() ); theServlet.init( config ); } finally { ClassLoaders.setContextClassLoader( previous ); }
      // Stored only after the delegate accepted it; service reads this config, so a failed init
      // leaves it null.
      this.config = config;
   }

   /**
    * method used to destroy servlet instance
    */
   public void destroy()
   {
      // Clearing the field lets a later init create a fresh delegate.
      if( theServlet != null )
         theServlet.destroy();
      theServlet = null;
   }
}
