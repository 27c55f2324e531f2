package electric.net.channel;

import electric.util.XURL;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A cache of idle keep-alive channels, keyed by the host they are connected to.
 */
public final class ChannelPool
{
    /**
     * Used by every pool whose maxCacheSize is negative; a change applies at their next put.
     */
    private static int defaultMaxCacheSize = 5;

    private Hashtable hostToChannels = new Hashtable();
    /**
     * The count of channels cached over all hosts; the limit applies to this total, not per host.
     */
    private int size;
    /**
     * -1 means the default maximum, read at each put
     */
    private int maxCacheSize = -1;

    public ChannelPool()
    {
    }

    public static void setDefaultMaxCacheSize( int max )
    {
        defaultMaxCacheSize = max;
    }

    public synchronized void setMaxCacheSize( int max )
    {
        maxCacheSize = max;
    }

    /**
     * removes and returns an idle channel to the host, or null if there is none
     */
    public synchronized IChannel get( XURL host )
    {
        Vector channels = (Vector) hostToChannels.get( host );
        if( channels == null || channels.isEmpty() )
            return null;

        // The most recently returned channel is the least likely to have been closed by the peer.
        IChannel channel = (IChannel) channels.remove( channels.size() - 1 );
        // Emptied lists are removed, so the map keeps no hosts without channels.
        if( channels.isEmpty() )
            hostToChannels.remove( host );

        size--;
        return channel;
    }

    /**
     * caches the channel for the host, or closes it when the cache is full
     */
    public void put( XURL host, IChannel channel )
    {
        synchronized( this )
        {
            // A limit of 0 caches nothing, so every channel is closed.
            if( size < (maxCacheSize < 0 ? defaultMaxCacheSize : maxCacheSize) )
            {
                Vector channels = (Vector) hostToChannels.get( host );
                if( channels == null )
                    hostToChannels.put( host, channels = new Vector() );

                channels.addElement( channel );
                size++;
                return;
            }
        }

        // The close is done outside the lock, so a slow close does not hold up other threads; a
        // failed close is ignored.
        try
        {
            channel.close();
        }
        catch( Exception e )
        {
        }
    }
}
