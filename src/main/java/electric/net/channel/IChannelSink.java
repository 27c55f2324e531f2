package electric.net.channel;

import java.io.IOException;

/**
 * Receives the channels accepted by a server and handles one exchange on each call.
 */
public interface IChannelSink
{
    /**
     * handles one exchange on the channel.
     *
     * @return false if the channel must be closed, e.g. because its stream is tainted or the
     * peer wants to terminate
     */
    public boolean service( IChannel channel ) throws IOException;
}
