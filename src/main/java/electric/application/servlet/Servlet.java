/*
 * Wraps one web application's HTTPContext as a deployable unit with a running, stopped or
 * unresolved state. During startup, start publishes an empty Vector under the thread context key
 * "classloaders". Afterwards it copies the collected loaders into the array that getClassLoaders
 * returns, and the key is always removed in the finally block. setClassLoader passes the loader to
 * the context and stores the application's class path source as a context attribute.
 */
package electric.application.servlet;

import electric.application.Application;
import electric.application.deployment.IDeployable;
import electric.servlet.HTTPContext;
import electric.util.Context;
import electric.util.log.Log;

import java.util.Vector;

public class Servlet implements IDeployable
{
    private static final long ERROR_EVENT = Log.getCode( "ERROR" );
    
    private static final Object[] NO_ARGS = new Object[ 0 ];
    private static final Class[] NO_CLASSARGS = new Class[ 0 ];

    // 2 = started, 3 = error, 4 = stopped
    private int state = STOPPED;
    private Application app;
    private String appName;
    private HTTPContext servletContext;
    private ClassLoader classLoader;
    private ClassLoader[] classLoaders;
    
    Servlet ( HTTPContext servletContext, Application app )
    {
        this.servletContext = servletContext;
        this.app = app;
        this.appName = app.getApplicationName();
    }
    
    public int getState()
    {
        return state;
    }
        
    public void setClassLoader ( ClassLoader classLoader )
    {
        this.classLoader = classLoader;
        servletContext.setClassLoader( classLoader );
        
        try
        {
            servletContext.setAttribute( "electric.classpathsource", app.getClassPathSource() );
        }
        catch ( Exception e )
        {
            if ( Log.isLogging( ERROR_EVENT ) )
                Log.log( ERROR_EVENT, appName+": unable to set class path source in servlet context", e );
        }
    }
    
    public ClassLoader[] getClassLoaders()
    {
        return classLoaders;
    }

    public void start()
    {
        // Calling start while running does nothing; from a stopped or unresolved state it starts
        // again.
        if ( state == RUNNING )
            return;
        
        state = STOPPED;
        // This is reset before startup, so a failed start leaves getClassLoaders returning
        // NO_CLASSLOADERS rather than the loaders from an earlier run.
        classLoaders = NO_CLASSLOADERS;
        
        Vector classLoaders = new Vector();
        Context.thread().setProperty( "classloaders", classLoaders );
        
        try
        {
            servletContext.startup();
            state = RUNNING;
            this.classLoaders = new ClassLoader[ classLoaders.size() ];
            classLoaders.copyInto( this.classLoaders );
        }
        catch ( Exception e )
        {
            // On failure the state becomes UNRESOLVED and only the exception's text is logged, not
            // its stack.
            state = UNRESOLVED;
            if ( Log.isLogging( ERROR_EVENT ) )
                Log.log( ERROR_EVENT, appName+": unable to startup servlet context "+e.toString() );
        }
        finally
        {
            Context.thread().removeProperty( "classloaders" );
        }
    }

    public void stop()
    {
        // An unresolved servlet still reaches shutdown. If shutdown throws, the state is left
        // unchanged, so a later stop tries again.
        if ( state == STOPPED )
            return;
        
        try
        {
            servletContext.shutdown();
            state = STOPPED;
        }
        catch ( Exception e )
        {
            if ( Log.isLogging( ERROR_EVENT ) )
                Log.log( ERROR_EVENT, appName+": unable to shutdown servlet context", e );
        }
    }
}
