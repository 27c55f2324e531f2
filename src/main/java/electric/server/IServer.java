package electric.server;

import electric.util.XURL;

/**
 * A server running in this process that exposes part of the registry at a url.
 */
public interface IServer
{
    /**
     * the protocol of the server, e.g. "http"
     */
    String getType();

    /**
     * the registry path the server publishes from, or null for none
     */
    String getRoot();

    /**
     * the url of the server
     */
    XURL getPath();

    /**
     * the registry path for a file of the server's url, or null if the file is not under it
     */
    String getLocalPath( String file );
}
