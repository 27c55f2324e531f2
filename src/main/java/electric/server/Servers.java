package electric.server;

import electric.util.XURL;

import java.util.Vector;

/**
 * The servers running in this process, in the order they were added, so that a client can reach
 * a local service without going through the network.
 */
public final class Servers
{
    /**
     * These two vectors are parallel: the server at an index was added under the url at the same
     * index. They change only under the class lock.
     */
    private static final Vector urls = new Vector();
    private static final Vector servers = new Vector();

    /**
     * adds the server under its url, replacing a server added under the same url
     */
    public static synchronized void addServer( String url, IServer server )
    {
        int index = urls.indexOf( url );
        if( index == -1 )
        {
            urls.addElement( url );
            servers.addElement( server );
        }
        else
            servers.setElementAt( server, index );
    }

    /**
     * the server added under this url, or null
     */
    public static synchronized IServer getServer( String url )
    {
        int index = urls.indexOf( url );
        return index == -1 ? null : (IServer) servers.elementAt( index );
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock while servers are being
     * added.
     */
    public static synchronized IServer[] getServers()
    {
        IServer[] array = new IServer[ servers.size() ];
        servers.copyInto( array );
        return array;
    }

    /**
     * the server whose url is the longest prefix of the given url (same protocol and port, the
     * same or a local host), or null if the url is not served in this process
     */
    public static IServer getServerForPath( XURL xurl )
    {
        IServer[] all = getServers();
        IServer found = null;
        // Starts at -1 so that a server whose url has an empty file (length 0) can still match.
        int length = -1;
        String file = xurl.getFile() == null ? "" : xurl.getFile();

        for( int i = 0; i < all.length; i++ )
        {
            XURL path = all[ i ].getPath();
            if( path == null || !isSameHost( path, xurl ) )
                continue;

            String prefix = path.getFile() == null ? "" : path.getFile();
            if( prefix.endsWith( "/" ) )
                prefix = prefix.substring( 0, prefix.length() - 1 );

            // Only a strictly longer prefix replaces the current match, so among equal lengths the
            // server added first wins.
            if( prefix.length() > length && file.startsWith( prefix )
                && ( file.length() == prefix.length() || file.charAt( prefix.length() ) == '/' ) )
            {
                found = all[ i ];
                length = prefix.length();
            }
        }

        return found;
    }

    /**
     * the registry path of a url served in this process, or null if it is not local
     */
    public static String getLocalPath( XURL xurl )
    {
        IServer server = getServerForPath( xurl );
        return server == null ? null : server.getLocalPath( xurl.getFile() );
    }

    /**
     * the server whose registry root is the longest prefix of the registry path, or null
     */
    public static IServer getServerForURN( String localPath )
    {
        IServer[] all = getServers();
        IServer found = null;
        int length = -1;

        for( int i = 0; i < all.length; i++ )
        {
            String root = all[ i ].getRoot();
            // Appending '/' lets a root that ends in '/' match the path itself: the root "/app1/"
            // matches "/app1" as well as "/app1/x".
            if( root != null && root.length() > length && ( localPath + '/' ).startsWith( root ) )
            {
                found = all[ i ];
                length = root.length();
            }
        }

        return found;
    }

    private static boolean isSameHost( XURL one, XURL two )
    {
        // String.valueOf turns a null protocol or host into "null", so the comparison never throws
        // on null.
        if( !String.valueOf( one.getProtocol() ).equalsIgnoreCase( String.valueOf( two.getProtocol() ) ) || one.getPort() != two.getPort() )
            return false;

        if( String.valueOf( one.getHost() ).equalsIgnoreCase( String.valueOf( two.getHost() ) ) )
            return true;

        // Different host names match only when both urls report a local host.
        return one.hasLocalHost() && two.hasLocalHost();
    }
}
