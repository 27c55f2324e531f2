package electric.webserver;

import electric.util.XURL;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The running web servers, one per port.
 */
public final class WebServers
{
    private static final Hashtable portToServer = new Hashtable();

    /**
     * @param url an http or https url giving host and port
     * @return the running server on that port, or a new one started there
     */
    public static synchronized WebServer startWebServer( String url ) throws IOException
    {
        XURL xurl = new XURL( url );
        // The lookup uses the requested port, and servers are stored under bound ports, so port 0
        // normally finds nothing and starts another server.
        WebServer server = getWebServer( xurl.getPort() );
        if( server == null )
        {
            server = new WebServer( xurl );
            // Stored under the bound port, so getWebServer and remove find it by the real port.
            portToServer.put( new Integer( server.getXURL().getPort() ), server );
        }

        return server;
    }

    /**
     * @return the running server on the port, or null
     */
    public static WebServer getWebServer( int port )
    {
        // Not synchronized: Hashtable synchronizes its own get.
        return (WebServer) portToServer.get( new Integer( port ) );
    }

    /**
     * shuts down all servers
     */
    public static void shutdown()
    {
        // Copied to an array first, because each server's shutdown removes itself from this table.
        WebServer[] servers = (WebServer[]) portToServer.values().toArray( new WebServer[ 0 ] );
        for( int i = 0; i < servers.length; i++ )
            servers[ i ].shutdown();
    }

    static void remove( WebServer server )
    {
        portToServer.remove( new Integer( server.getXURL().getPort() ) );
    }
}
