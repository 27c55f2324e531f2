package electric.servlet.streams;

import electric.servlet.OutboundHTTPResponse;
import electric.util.Strings;
import electric.util.http.IHTTPConstants;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

/**
 * The output stream of an outbound response body. The status line and headers are written
 * before the first byte. A body of unknown length is sent chunked when the response keeps the
 * connection open with HTTP/1.1 (no Connection header set), otherwise the connection is marked
 * to close and the body ends with it. close() ends the body but leaves the connection open.
 */
public final class ServletOutput extends ServletOutputStream implements IHTTPConstants
{
    /**
     * The zero-size chunk and the empty line that end a chunked body.
     */
    private static final byte[] LAST_CHUNK = Strings.getASCII( "0\r\n\r\n" );

    private OutboundHTTPResponse response;
    private OutputStream out;
    private boolean started;
    private boolean chunked;
    private boolean closed;

    public ServletOutput( OutboundHTTPResponse response, OutputStream out )
    {
        this.response = response;
        this.out = out;
    }

    public void write( int b ) throws IOException
    {
        // Unbuffered, each single byte becomes its own chunk with a header.
        write( new byte[]{ (byte) b }, 0, 1 );
    }

    public void write( byte[] bytes, int offset, int length ) throws IOException
    {
        if( closed )
            throw new IOException( "stream is closed" );

        // This early return is needed: a zero-size chunk would end a chunked body, and headers
        // would go out for nothing.
        if( length == 0 )
            return;

        start();
        if( chunked )
        {
            // The chunk size is written in hex; for example, 300 bytes gives "12c".
            out.write( Strings.getASCII( Integer.toHexString( length ) ) );
            out.write( EOL );
            out.write( bytes, offset, length );
            out.write( EOL );
        }
        else
        {
            out.write( bytes, offset, length );
        }
    }

    public void flush() throws IOException
    {
        // Unlike write, flush after close is quietly ignored.
        if( closed )
            return;

        start();
        out.flush();
    }

    public void close() throws IOException
    {
        if( closed )
            return;

        // Nothing was written, so the body is known to be empty.
        if( !started && response.getContentLength() < 0 )
            response.setContentLength( 0 );

        start();
        // The stream is marked closed only after start, so the headers still go out for an empty
        // body.
        closed = true;
        if( chunked )
            out.write( LAST_CHUNK );

        // The underlying stream is flushed but not closed, so the connection stays usable.
        out.flush();
    }

    private void start() throws IOException
    {
        if( started )
            return;

        started = true;
        // Chunking is used only when neither a length nor a transfer encoding is set. If a
        // Connection header exists, it is set to close, and the end of the connection ends the
        // body.
        if( response.getContentLength() < 0 && response.getHeader( TRANSFER_ENCODING ) == null )
        {
            if( response.getHeader( CONNECTION ) == null )
            {
                response.setHeader( TRANSFER_ENCODING, CHUNKED );
                chunked = true;
            }
            else
            {
                response.setHeader( CONNECTION, CLOSE );
            }
        }

        // The status line and headers are sent here, only once, so header changes must be made
        // before the first write or flush.
        response.flushHeaders();
    }
}
