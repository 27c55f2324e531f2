package electric.wsdl.loader;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.IServer;
import electric.server.Servers;
import electric.service.IService;
import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.thread.Lock;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.ParseException;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Builds WSDL objects and caches the ones loaded by path, keyed by the exact path string.
 */
public final class WSDLLoader
{
    // WSDL cache
    //
    private static Hashtable pathToWSDL = new Hashtable();

    /**
     * given a path that points to wsdl then create a WSDL object
     * 
     * @param wsdlPath path to wsdl
     * @return wsdl
     */
    public static WSDL getWSDL( String wsdlPath ) throws IOException, ParseException, ClassNotFoundException, RegistryException, WSDLException
    {
        return getWSDL( wsdlPath, new Context(), null );
    }

    
    /**
     * given a path that points to wsdl then create a WSDL object
     * 
     * @param wsdlPath path to wsdl
     * @param context context containing properties
     * @param classMap java classes passed on to the wsdl
     * @return wsdl
     */
    public static WSDL getWSDL( String wsdlPath, Context context, Class[] classMap) throws IOException, ParseException, ClassNotFoundException, RegistryException, WSDLException
    {
        // The cache is checked without the per-path lock, so repeat lookups do not contend.
        WSDL wsdl = getFromCache( wsdlPath );

        if ( wsdl != null )
        {
            return wsdl;
        }

        // The lock is per path, so loads of different paths can run at the same time. It is
        // released in the finally block even when loading throws.
        Lock lock = Lock.obtain( wsdlPath );
        try
        {
            XURL xurl = new XURL( wsdlPath );
            // A path served by a server in this process is resolved through the registry instead
            // of being fetched and parsed.
            IServer server = Servers.getServerForPath( xurl );
            if ( server == null )
            {
                wsdl = new WSDL( wsdlPath, context, classMap );    
            }
            else
            {
                // the wsdl belongs to a local server, so take it from the registered service
                String localPath = server.getLocalPath( Strings.head( xurl.getFile(), '.' ) );
                // The lookup key is the server's local path for the file part up to the first '.',
                // matching the key the handler uses.
                Object object = Registry.get( localPath );
                wsdl = ((IService) object).getWSDL();
            }    
            // Only a successful load is cached. An exception skips this line, so the next call
            // tries again.
            addToCache( wsdlPath, wsdl );
            return wsdl;
        }
        finally
        {
            lock.release();
        }
    }

    
    /**
     * given wsdl properties create a wsdl object
     *
     * @param serviceName name of the service that is described by this wsdl
     * @param targetNamespace target namespace of the wsdl
     * @param wsdlURLs endpoint urls of the service
     * @param description a description of the service
     * @param context context containing properties
     * @param methods bindable methods
     * @return wsdl
     */
    public static WSDL getWSDL( String serviceName,
                                String targetNamespace,
                                XURL[] wsdlURLs,
                                String description, 
                                Context context,
                                Method[] methods ) throws SchemaException, WSDLException
    {
        // Not cached: every call builds a new WSDL from the method list.
        return new WSDL( serviceName, targetNamespace, wsdlURLs, description, context, methods );
    }

    /**
     * given wsdl properties create a wsdl object
     *
     * @param serviceName name of the service that is described by this wsdl
     * @param targetNamespace target namespace of the wsdl
     * @param wsdlURLs endpoint urls of the service
     * @param description a description of the service
     * @param context context containing properties
     * @param interfaceClass java class of the service, may be null
     * @param classMap java classes that should be included with the generated wsdl doc
     * @return wsdl
     */
    public static WSDL getWSDL(String serviceName,
            String targetNamespace,
            XURL[] wsdlURLs,
            String description, 
            Context context,
            Class interfaceClass,
            Class[] classMap) throws SchemaException, WSDLException
    {
        // Not cached: every call builds a new WSDL from the class and the class map.
        return new WSDL( serviceName, targetNamespace, wsdlURLs, description, context, interfaceClass, classMap );
    }

    /**
     * remove all entries from the cache
     */
    synchronized public static void clearCache()
    {
        // The table is replaced rather than emptied, so a caller that still holds the old table
        // does not see its entries disappear.
        pathToWSDL = new Hashtable();
    }

    /**
     * given a path to wsdl, return wsdl object
     *
     * @param key path to wsdl
     * @return wsdl object
     */
    synchronized public static WSDL getFromCache( String key )
    {
        // Returns null when the path was never cached or the cache has been cleared.
        return (WSDL) pathToWSDL.get( key );
    }

    /**
     * add wsdl to cache 
     *
     * @param key path to wsdl
     * @param value wsdl object
     */
    synchronized public static void addToCache( String key, WSDL value )
    {
        // A second load of the same path replaces the earlier entry.
        pathToWSDL.put( key, value );
    }
    
}
