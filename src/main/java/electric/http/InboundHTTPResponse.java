package electric.http;

import electric.servlet.cookies.Cookies;
import electric.util.ArrayUtil;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.ChunkedInputStream;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.util.mime.MIMEHeaders;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.http.Cookie;

/**
 * The client side of an HTTP response: status line, headers and a body framed by
 * Content-Length, chunking or the end of the connection.
 */
public final class InboundHTTPResponse implements IHTTPConstants
{
    private HTTPMessage message;   // null for the reply to a proxy CONNECT
    private InputStream in;
    private String version;
    private int status;
    private String reason;
    /**
     * Starts empty, so getHeader works before readHeaders.
     */
    private MIMEHeaders headers = new MIMEHeaders();
    private byte[] body;

    public InboundHTTPResponse( HTTPMessage message ) throws IOException
    {
        this.message = message;
        in = message.getChannel().getInputStream();
    }

    /**
     * Without a message, hasBody is false and the channel is never released here.
     */
    public InboundHTTPResponse( OutboundHTTPRequest request ) throws IOException
    {
        in = request.getChannel().getInputStream();
    }

    public String toString()
    {
        return version + ' ' + status + ' ' + reason + '\n' + headers;
    }

    /**
     * Reads the status line and headers, skipping interim 1xx responses such as 100 Continue.
     */
    public void readHeaders() throws IOException
    {
        do
        {
            String line = Streams.readLine( in );
            if( line == null )
                throw new EOFException( "connection closed before the HTTP response" );

            // "HTTP/1.1 200 OK" gives version "HTTP/1.1", status 200 and reason "OK", while
            // "HTTP/1.1 200" gives reason "".
            int space = line.indexOf( ' ' );
            int end = line.indexOf( ' ', space + 1 );
            try
            {
                version = line.substring( 0, space );
                status = Integer.parseInt( end == -1 ? line.substring( space + 1 ).trim() : line.substring( space + 1, end ) );
            }
            catch( RuntimeException e )
            {
                // A line with no space fails in substring and a non-numeric status fails in
                // parseInt; both become this IOException.
                throw new IOException( "illegal HTTP status line: " + line );
            }

            reason = end == -1 ? "" : line.substring( end + 1 );
            // Fresh headers on each round keep an interim response's headers from carrying over.
            headers = new MIMEHeaders();
            headers.readHeaders( in );
        }
        while( status >= 100 && status < 200 );

        // nobody reads the body of a challenge: HTTPMessage resends on a new channel or fails
        if( message != null && (status == 401 || status == 407) )
            message.getChannel().close();

        if( Log.isLogging( HTTP_EVENT ) )
            Log.log( HTTP_EVENT, "inbound response\n" + this );
    }

    public int getStatus()
    {
        return status;
    }

    public String getHeader( String name )
    {
        return headers.getHeader( name );
    }

    public Enumeration getHeaders( String name )
    {
        return headers.getHeaders( name );
    }

    /**
     * True when the server keeps the connection open and the body's end can be found without it
     * closing.
     */
    public boolean isKeepAlive()
    {
        // Without chunking or a Content-Length, the body ends only when the connection closes, so
        // the connection cannot be reused.
        return HTTPUtil.isKeepAlive( getHeader( CONNECTION ), version ) && (!hasBody() || isChunked() || getHeader( CONTENT_LENGTH ) != null);
    }

    /**
     * Returns the cookies of the Set-Cookie headers; a path they lack comes from the request URI.
     * Malformed headers are skipped.
     */
    public Cookie[] getCookies( String requestURI )
    {
        Cookie[] cookies = null;

        for( Enumeration values = getHeaders( SET_COOKIE_0 ); values.hasMoreElements(); )
        {
            try
            {
                Cookie[] more = Cookies.getSetCookies( (String) values.nextElement(), requestURI );
                cookies = cookies == null ? more : (Cookie[]) ArrayUtil.addElements( cookies, more );
            }
            catch( IOException e )
            {
                if( Log.isLogging( HTTP_EVENT ) )
                    Log.log( HTTP_EVENT, "ignored Set-Cookie: " + e.getMessage() );
            }
        }

        // Null rather than an empty array when no valid Set-Cookie header exists.
        return cookies;
    }

    /**
     * Reads the whole body once, then hands the channel back to the message for reuse or closing.
     */
    public byte[] getBody() throws IOException
    {
        if( body != null )
            return body;

        // read stays false if reading throws, which turns keep-alive off before the channel is
        // released.
        boolean read = false;
        try
        {
            if( !hasBody() )
                body = new byte[ 0 ];
            else if( isChunked() )
                body = Streams.readFully( new ChunkedInputStream( in ), -1, HTTP_EVENT );
            else
                body = Streams.readFully( in, headers.getContentLength(), HTTP_EVENT );

            read = true;
            return body;
        }
        finally
        {
            // The channel is released on the first call only; later calls return the cached body.
            if( message != null )
            {
                if( !read )
                    message.getChannel().setKeepAlive( false );

                message.releaseChannel();
            }
        }
    }

    /**
     * The reply to a proxy CONNECT, 204 and 304 have no body.
     */
    private boolean hasBody()
    {
        return message != null && status != 204 && status != 304;
    }

    private boolean isChunked()
    {
        String encoding = getHeader( TRANSFER_ENCODING );
        // Case-insensitive prefix match against the chunked token.
        return encoding != null && encoding.toLowerCase().startsWith( CHUNKED );
    }
}
