/*
 * Holds the servlet context and attribute listeners for one HTTPContext and passes each lifecycle
 * or attribute change on to them. addListener loads a listener by class name with the context's
 * class loader, instantiates it, and files the instance under each listener interface it
 * implements. Each notify method builds one event per call and hands it to every registered
 * listener of the matching kind; startup runs in registration order, shutdown in reverse. Problems
 * while adding a listener are logged as warnings and that listener is skipped instead of an
 * exception being thrown.
 */
package electric.servlet;

import electric.util.ArrayUtil;
import electric.util.log.Log;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

class HTTPContextListeners
{
    /**
     * Log code for every warning raised here; each message is built only when Log.isLogging
     * reports this code enabled.
     */
    private static final long WARNING_EVENT = Log.getCode("WARNING");

    private HTTPContext context;

    //listeners
    private ServletContextListener[] contextListeners = new ServletContextListener[0];
    /**
     * Both arrays start empty rather than null so the notify methods can just test length;
     * addListener replaces an array with a grown copy from ArrayUtil.addElement.
     */
    private ServletContextAttributeListener[] attributeListeners = new ServletContextAttributeListener[0];

    /**
     * constructor
     *
     * @param context
     *            the context
     */
    public HTTPContextListeners( HTTPContext context )
    {
        this.context = context;
    }

    public void notifyStartup()
    {
        if ( contextListeners.length == 0 )
            return;

        ServletContextEvent event = new ServletContextEvent( context );
        // An exception thrown by a listener propagates out of this loop, so listeners after it are
        // not called.
        for ( int i = 0; i < contextListeners.length; i++)
            contextListeners[i].contextInitialized( event );
    }

    public void notifyShutdown()
    {
        if ( contextListeners.length == 0 )
            return;

        ServletContextEvent event = new ServletContextEvent( context );
        // Walks backwards so the first listener initialized is the last destroyed: with A, B, C
        // registered, contextDestroyed runs on C, then B, then A.
        for ( int i = contextListeners.length - 1; i>=0; i-- )
            contextListeners[i].contextDestroyed( event );
    }

    public void notifyAttributeAdded( String name, Object value )
    {
        if ( attributeListeners.length == 0 )
            return;

        ServletContextAttributeEvent event = new ServletContextAttributeEvent( context, name, value );
        for ( int i = 0; i < attributeListeners.length; i++ )
            attributeListeners[i].attributeAdded( event );
    }

    public void notifyAttributeReplaced( String name, Object value )
    {
        if ( attributeListeners.length == 0 )
            return;

        ServletContextAttributeEvent event = new ServletContextAttributeEvent( context, name, value );
        for ( int i = 0; i < attributeListeners.length; i++ )
            attributeListeners[i].attributeReplaced( event );
    }

    public void notifyAttributeRemoved( String name, Object value )
    {
        if ( attributeListeners.length == 0 )
            return;

        ServletContextAttributeEvent event = new ServletContextAttributeEvent( context, name, value );
        for ( int i = 0; i < attributeListeners.length; i++ )
            attributeListeners[i].attributeRemoved( event );
    }

    public void addListener( String listenerName )
    {
        if ( listenerName == null )
        {
            if ( Log.isLogging( WARNING_EVENT ) )
                Log.log( WARNING_EVENT, "problem adding servlet context listeners: no listener name" );
            return;
        }

        ClassLoader classLoader = context.getClassLoader();
        if ( classLoader == null )
        {
            if ( Log.isLogging( WARNING_EVENT ) )
                Log.log( WARNING_EVENT, "problem adding servlet context listeners: no loader" );
            return;
        }

        Object listener = null;
        try
        {
            // newInstance needs an accessible no-arg constructor; any Throwable, such as an
            // unknown class or a failing constructor, is logged below and nothing is registered.
            listener = classLoader.loadClass( listenerName ).newInstance();
        }
        catch ( Throwable t )
        {
            if ( Log.isLogging( WARNING_EVENT ) )
                Log.log( WARNING_EVENT, "problem with servlet context listener name :" + listenerName + ":" + t );
            return;
        }

        // These checks are independent, so an object implementing both interfaces lands in both
        // arrays and gets lifecycle and attribute events.
        if ( listener instanceof ServletContextListener )
            contextListeners = (ServletContextListener[]) ArrayUtil.addElement( contextListeners, listener );
        if ( listener instanceof ServletContextAttributeListener )
            attributeListeners = (ServletContextAttributeListener[]) ArrayUtil.addElement( attributeListeners, listener );
        // The instance is dropped with a warning only when it matched neither interface.
        if ( !( listener instanceof ServletContextListener ) && !( listener instanceof ServletContextAttributeListener ) && Log.isLogging( WARNING_EVENT ) )
            Log.log( WARNING_EVENT, "bad type for servlet context listener :" + listenerName );
    }
}
