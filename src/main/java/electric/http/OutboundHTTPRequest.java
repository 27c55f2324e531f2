package electric.http;

import electric.net.channel.IChannel;
import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.ISource;
import electric.util.loader.ResourceLoaders;
import electric.util.mime.MIMEHeaders;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.Cookie;

/**
 * The client side of an HTTP request: request line, headers and an optional body source, written
 * to a channel by HTTPMessage.
 */
public final class OutboundHTTPRequest implements IHTTPConstants
{
    /**
     * Defaults to POST on "/" with HTTP/1.1.
     */
    private String method = POST;
    private String requestURI = "/";
    private String version = HTTP_1_1;
    private MIMEHeaders headers = new MIMEHeaders();
    private ISource source;
    private IChannel channel;
    private boolean flushedHeader;

    public String toString()
    {
        return method + ' ' + requestURI + ' ' + version + '\n' + headers;
    }

    public void setMethod( String method )
    {
        this.method = method;
    }

    public String getMethod()
    {
        return method;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }

    public String getRequestURI()
    {
        return requestURI;
    }

    public void setRequestURI( String requestURI )
    {
        this.requestURI = requestURI;
    }

    /**
     * Aims the request at the url: its path becomes the request URI and its host the Host header.
     * A context whose keepAlive property is off adds "Connection: Close".
     */
    public void setTarget( XURL url, Context context )
    {
        String file = url.getFile();
        // An empty or missing path becomes "/".
        setRequestURI( file == null || file.length() == 0 ? "/" : file );
        // The port is always written into Host, even the default one.
        setHeader( HOST, url.getHost() + ':' + url.getPort() );

        if( !HTTPUtil.isKeepAlive( context ) )
            setHeader( CONNECTION, CLOSE );
    }

    public void addHeader( String name, String value )
    {
        headers.addHeader( name, value );
    }

    public void addHeaders( MIMEHeaders headers )
    {
        this.headers.addHeaders( headers );
    }

    public void setHeader( String name, String value )
    {
        headers.setHeader( name, value );
    }

    public String getHeader( String name )
    {
        return headers.getHeader( name );
    }

    /**
     * Adds the cookie to the one Cookie header, which the server side reads whole.
     */
    public void addCookie( Cookie cookie )
    {
        // Each call appends to the one header, so two cookies give "a=1; b=2".
        String pair = cookie.getName() + '=' + cookie.getValue();
        String cookies = headers.getHeader( COOKIE );
        headers.setHeader( COOKIE, cookies == null ? pair : cookies + "; " + pair );
    }

    public void setSource( ISource source )
    {
        this.source = source;
    }

    public void setChannel( IChannel channel )
    {
        this.channel = channel;
    }

    public IChannel getChannel()
    {
        return channel;
    }

    public void setFlushedHeader( boolean flushedHeader )
    {
        this.flushedHeader = flushedHeader;
    }

    /**
     * Writes the request line and headers once; Content-Length comes from the source.
     */
    public void flushHeader() throws IOException
    {
        // Writes at most once until setFlushedHeader(false) is called.
        if( flushedHeader )
            return;

        // Content-Length is set from the source just before writing; without a source none is set.
        if( source != null )
            headers.setContentLength( source.getLength() );

        OutputStream out = channel.getOutputStream();
        out.write( Strings.getASCII( method + ' ' + requestURI + ' ' + version ) );
        out.write( EOL );
        headers.writeHeaders( out );
        out.write( EOL );
        // Set only after a complete write, so a failed write leaves the header unflushed.
        flushedHeader = true;
    }

    public void writeSource() throws IOException
    {
        if( source != null )
            source.write( channel.getOutputStream() );
    }

    public void flush() throws IOException
    {
        flushHeader();
        channel.getOutputStream().flush();
    }

    public boolean canResendSource()
    {
        // A request without a body counts as resendable.
        return source == null || source.canResend();
    }

    public boolean isKeepAlive()
    {
        return HTTPUtil.isKeepAlive( headers.getHeader( CONNECTION ), version );
    }

    /**
     * GETs the url and returns the body of a 200 response. Names other than http(s) URLs, such
     * as local files, are read through the resource loaders.
     */
    public byte[] get( String url, Context context ) throws IOException
    {
        // The scheme test is case-sensitive, so "HTTP:" URLs go to the resource loaders.
        if( !url.startsWith( "http:" ) && !url.startsWith( "https:" ) )
            return ResourceLoaders.loadResource( url, context );

        XURL xurl = new XURL( url );
        setMethod( GET );
        setTarget( xurl, context );

        InboundHTTPResponse response = new HTTPMessage( this, xurl, 1, context ).send();
        // The body is read before the status check, so the channel is released even on an error
        // status.
        byte[] body = response.getBody();

        if( response.getStatus() != 200 )
            throw new IOException( "HTTP status " + response.getStatus() + " from " + url );

        return body;
    }
}
