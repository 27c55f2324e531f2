package electric.net.channel;

import electric.util.XURL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way byte channel to a remote peer, such as a socket connection.
 */
public interface IChannel
{
    public InputStream getInputStream() throws IOException;

    public OutputStream getOutputStream() throws IOException;

    /**
     * sets the read timeout in milliseconds, 0 for none
     */
    public void setTimeout( int timeout ) throws IOException;

    /**
     * ChannelPool calls this when a channel is not cached and ignores any failure.
     */
    public void close() throws IOException;

    public XURL getLocalXURL();

    public XURL getRemoteXURL();

    /**
     * marks whether the channel should stay open after the current exchange
     */
    public void setKeepAlive( boolean keepAlive );

    public boolean getKeepAlive();
}
