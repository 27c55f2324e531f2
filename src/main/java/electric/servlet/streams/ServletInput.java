package electric.servlet.streams;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

/**
 * The input stream of an inbound request body. It counts the bytes read, so that the engine can
 * skip what a servlet left unread before the next request on a kept-alive connection.
 */
public final class ServletInput extends ServletInputStream
{
    private InputStream in;
    private int count;

    public ServletInput( InputStream in )
    {
        this.in = in;
    }

    public int read() throws IOException
    {
        int b = in.read();
        // End of stream (-1) is not counted.
        if( b != -1 )
            count++;

        return b;
    }

    public int read( byte[] bytes, int offset, int length ) throws IOException
    {
        int read = in.read( bytes, offset, length );
        // Only a positive result is added, so -1 at the end of input never lowers the count.
        if( read > 0 )
            count += read;

        return read;
    }

    /**
     * Checking what is available reads nothing, so the count does not change.
     */
    public int available() throws IOException
    {
        return in.available();
    }

    /**
     * @return the number of bytes read so far
     */
    public int getCount()
    {
        return count;
    }
}
