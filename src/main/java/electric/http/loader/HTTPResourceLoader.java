package electric.http.loader;

import electric.http.OutboundHTTPRequest;
import electric.util.Context;
import electric.util.loader.IResourceLoader;
import electric.util.loader.ResourceLoaders;

import java.io.IOException;

/**
 * Loads http and https resources, such as remote WSDL, with an HTTP GET.
 */
public final class HTTPResourceLoader implements IResourceLoader
{
    /**
     * registers the loader for http and https; called by the config class at start-up
     */
    public static void startup()
    {
        // The loader has no fields, so one instance serves both http and https.
        HTTPResourceLoader loader = new HTTPResourceLoader();
        ResourceLoaders.addResourceLoader( "http", loader );
        ResourceLoaders.addResourceLoader( "https", loader );
    }

    public byte[] loadResource( String path, Context context ) throws IOException
    {
        // A new request is made for each load, so nothing is shared between loads.
        return new OutboundHTTPRequest().get( path, context );
    }
}
