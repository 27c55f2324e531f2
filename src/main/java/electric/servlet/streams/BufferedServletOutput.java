package electric.servlet.streams;

import electric.util.io.BufferedOutputStream;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * A ServletOutput behind a buffer of fixed size whose content can still be discarded.
 */
public final class BufferedServletOutput extends ServletOutputStream
{
    private BufferedOutputStream buffer;

    public BufferedServletOutput( ServletOutput out, int size )
    {
        // Bytes stay here until the buffer fills or is flushed. Once they reach ServletOutput the
        // headers are sent, and they can no longer be discarded.
        buffer = new BufferedOutputStream( out, size );
    }

    public void write( int b ) throws IOException
    {
        buffer.write( b );
    }

    public void write( byte[] bytes, int offset, int length ) throws IOException
    {
        buffer.write( bytes, offset, length );
    }

    public void flush() throws IOException
    {
        buffer.flush();
    }

    public void close() throws IOException
    {
        buffer.close();
    }

    /**
     * discards the bytes not yet passed on
     */
    public void resetBuffer()
    {
        // This cannot recall anything already passed on.
        buffer.resetBuffer();
    }
}
