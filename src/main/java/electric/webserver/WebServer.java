package electric.webserver;

import electric.net.socket.SocketServer;
import electric.servlet.HTTPContext;
import electric.servlet.ServletEngine;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.thread.ThreadPool;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * An HTTP or HTTPS server on one port: a socket server whose connections are served by a
 * servlet engine holding the server's contexts. Create and find them through WebServers.
 */
public final class WebServer
{
    /**
     * read timeout of inbound connections in milliseconds
     */
    private static int defaultTimeout = 60000;

    private XURL xurl;
    private SocketServer socketServer;
    /**
     * Built before the socket server, which is handed the engine to serve its connections.
     */
    private ServletEngine engine = new ServletEngine( this );

    /**
     * starts a server listening on the host and port of the http or https url; port 0 picks a
     * free port
     */
    WebServer( XURL url ) throws IOException
    {
        socketServer = new SocketServer( HTTPUtil.getTCPXURL( url ), SocketServer.getDefaultBacklog(), ThreadPool.getShared(), engine );
        socketServer.startup();
        // The port comes from the bound socket, so a url with port 0 records the port actually
        // chosen.
        xurl = new XURL( url.getProtocol(), url.getHost(), socketServer.getXURL().getPort(), null, null );
    }

    public String toString()
    {
        return "WebServer( " + xurl + " )";
    }

    public static void setDefaultTimeout( int timeout )
    {
        defaultTimeout = timeout;
    }

    public static int getDefaultTimeout()
    {
        return defaultTimeout;
    }

    /**
     * @return the url of the server, with the port actually bound
     */
    public XURL getXURL()
    {
        return xurl;
    }

    public void addContext( String path, HTTPContext context ) throws ServletException
    {
        addContext( path, context, true );
    }

    /**
     * mounts the context at the path ("" and "/" both mean the root), replacing any context
     * there, and starts it if asked to
     */
    public void addContext( String path, HTTPContext context, boolean start ) throws ServletException
    {
        // The path is set first, so the engine files the context under it, and removal below can
        // use its normalised form.
        context.setPath( path );
        context.setServletEngine( engine );
        engine.addContext( context );
        if( start )
        {
            try
            {
                context.startup();
            }
            catch( ServletException exception )
            {
                // A context that fails to start is unmounted again; a context it had replaced at
                // that path is not put back.
                engine.removeContext( context.getPath() );
                throw exception;
            }
        }
    }

    /**
     * @return the removed context, or null if there was none at the path
     */
    public HTTPContext removeContext( String path )
    {
        return engine.removeContext( toContextPath( path ) );
    }

    public HTTPContext getContext( String path )
    {
        return engine.getContextAt( toContextPath( path ) );
    }

    public HTTPContext[] getAllContexts()
    {
        return engine.getContexts();
    }

    /**
     * stops listening, shuts down and removes the remaining contexts
     */
    public void shutdown()
    {
        // Leaving the registry first means startWebServer for this port starts a new server
        // instead of returning this one.
        WebServers.remove( this );
        socketServer.shutdown();
        // A snapshot array, since removing contexts changes what the engine holds.
        HTTPContext[] contexts = engine.getContexts();
        for( int i = 0; i < contexts.length; i++ )
            engine.removeContext( contexts[ i ].getPath() ).shutdown();
    }

    /**
     * normalises a path as HTTPContext.setPath does
     */
    private static String toContextPath( String path )
    {
        // Examples: "" gives "/", "app/" gives "/app", "a\\b" gives "/a/b", and "/" stays "/".
        path = path.replace( '\\', '/' );
        if( !path.startsWith( "/" ) )
            path = "/" + path;

        // Only a trailing slash after other characters is dropped, so the root stays "/".
        return path.length() > 1 && path.endsWith( "/" ) ? path.substring( 0, path.length() - 1 ) : path;
    }
}
