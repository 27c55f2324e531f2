package electric.servlet;

import electric.net.channel.IChannel;
import electric.net.channel.IChannelSink;
import electric.servlet.streams.ServletInput;
import electric.util.ArrayUtil;
import electric.util.BubbleSort;
import electric.util.http.IHTTPConstants;
import electric.util.log.Log;
import electric.webserver.WebServer;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet engine of a WebServer. It holds the web server's contexts and answers the HTTP
 * requests arriving on its channels, one exchange per call: parse the request, hand it to the
 * context owning its URI, end the response and decide whether the connection stays open.
 */
public final class ServletEngine implements IChannelSink, IHTTPConstants
{
    private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );
    private static final ContextComparator comparator = new ContextComparator();

    private WebServer webServer;
    /**
     * sorted by path, descending, so the first context whose path prefixes a URI is the longest
     */
    private HTTPContext[] contexts = new HTTPContext[ 0 ];

    public ServletEngine( WebServer webServer )
    {
        this.webServer = webServer;
    }

    public WebServer getWebServer()
    {
        return webServer;
    }

    /**
     * adds a context whose path is set, replacing any context with the same path
     */
    public synchronized void addContext( HTTPContext context )
    {
        // Removing the old context first keeps at most one context per path.
        removeContext( context.getPath() );
        // The new array is built and sorted before it is assigned, so readers that take no lock
        // always see a complete, sorted array.
        HTTPContext[] sorted = (HTTPContext[]) ArrayUtil.addElement( contexts, context );
        BubbleSort.sort( sorted, comparator );
        contexts = sorted;
    }

    /**
     * @param path a normalised context path, as HTTPContext.getPath returns it
     * @return the removed context, or null
     */
    public synchronized HTTPContext removeContext( String path )
    {
        HTTPContext context = getContextAt( path );
        if( context != null )
            contexts = (HTTPContext[]) ArrayUtil.removeElement( contexts, context );

        return context;
    }

    /**
     * @param path a normalised context path, as HTTPContext.getPath returns it
     * @return the context with exactly that path, or null
     */
    public HTTPContext getContextAt( String path )
    {
        // The array is read once into a local, because addContext may swap it during the loop.
        HTTPContext[] contexts = this.contexts;
        for( int i = 0; i < contexts.length; i++ )
            if( contexts[ i ].getPath().equals( path ) )
                return contexts[ i ];

        return null;
    }

    public HTTPContext[] getContexts()
    {
        return contexts;
    }

    /**
     * @return the context owning the URI, i.e. the one with the longest path that is the URI
     * itself or a leading part of it ending before a '/', or null
     */
    public ServletContext getContext( String uri )
    {
        HTTPContext[] contexts = this.contexts;
        for( int i = 0; i < contexts.length; i++ )
        {
            String path = contexts[ i ].getPath();
            // With paths sorted in descending order, "/app/x" comes before "/app", and "/app"
            // before "/", and "/" matches every URI. Testing path + '/' keeps "/app" from owning
            // "/apple".
            if( path.equals( "/" ) || uri.equals( path ) || uri.startsWith( path + '/' ) )
                return contexts[ i ];
        }

        return null;
    }

    public boolean service( IChannel channel ) throws IOException
    {
        // The timeout is set again on each exchange, because a kept-alive channel serves several
        // of them.
        channel.setTimeout( WebServer.getDefaultTimeout() );
        InboundHTTPRequest request = new InboundHTTPRequest( channel );
        request.readHeaders();
        OutboundHTTPResponse response = new OutboundHTTPResponse( request );
        boolean keepAlive = request.isKeepAlive();
        setConnection( request, response, keepAlive );
        if( Log.isLogging( HTTP_EVENT ) )
            Log.log( HTTP_EVENT, "request from " + channel.getRemoteXURL() + '\n' + request );

        String uri = request.getRequestURI();
        // A missing context gives 404 inside the try, so a failing sendError is handled like any
        // other error.
        HTTPContext context = (HTTPContext) getContext( uri );
        try
        {
            if( context == null )
                response.sendError( HttpServletResponse.SC_NOT_FOUND );
            else
                context.service( uri, request, response );
        }
        catch( Exception exception )
        {
            if( Log.isLogging( EXCEPTION_EVENT ) )
                Log.log( EXCEPTION_EVENT, exception );

            // After an error the connection is closed, whatever the client asked for.
            keepAlive = false;
            // Only an uncommitted response can be reset; reset also drops headers, so Connection
            // is set again below.
            if( !response.isCommitted() )
                response.reset();

            setConnection( request, response, false );
            response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        }

        // Closing the stream or writer sends what is still pending and ends the body.
        try
        {
            // getOutputStream throws IllegalStateException if getWriter was already used, and in
            // that case the writer is closed instead.
            response.getOutputStream().close();
        }
        catch( IllegalStateException writerInUse )
        {
            response.getWriter().close();
        }

        if( Log.isLogging( HTTP_EVENT ) )
            Log.log( HTTP_EVENT, "response to " + channel.getRemoteXURL() + '\n' + response );

        // The connection stays open only if the client asked for it, no handler set "Connection:
        // close", and the rest of the body was read. Because of short-circuiting, the body is
        // skipped only when the first two hold.
        keepAlive = keepAlive && !CLOSE.equalsIgnoreCase( response.getHeader( CONNECTION ) ) && skipBody( request );
        channel.setKeepAlive( keepAlive );
        return keepAlive;
    }

    /**
     * an HTTP/1.1 connection stays open unless told otherwise, an HTTP/1.0 one only when told so
     */
    private static void setConnection( InboundHTTPRequest request, OutboundHTTPResponse response, boolean keepAlive )
    {
        if( !keepAlive )
            response.setHeader( CONNECTION, CLOSE );
        else if( HTTP_1_0.equals( request.getVersion() ) )
            response.setHeader( CONNECTION, KEEP_ALIVE );
    }

    /**
     * reads what is left of the request body, so the next request starts at its first byte
     */
    private static boolean skipBody( InboundHTTPRequest request ) throws IOException
    {
        ServletInput in = (ServletInput) request.getInputStream();
        String encoding = request.getHeader( TRANSFER_ENCODING );
        boolean chunked = encoding != null && encoding.toLowerCase().startsWith( CHUNKED );
        // A chunked body has no length, so it is read to the end of the stream. For example,
        // Content-Length 100 with 40 bytes already read leaves 60. A missing length makes
        // remaining negative, so nothing is read.
        long remaining = chunked ? Long.MAX_VALUE : request.getContentLength() - in.getCount();
        byte[] buffer = new byte[ 4096 ];
        while( remaining > 0 )
        {
            int read = in.read( buffer, 0, (int) Math.min( buffer.length, remaining ) );
            // For a chunked body, -1 is the normal end. With a declared length, -1 means the
            // stream ended early, and the connection cannot carry another request.
            if( read == -1 )
                return chunked;

            remaining -= read;
        }

        return true;
    }
}
