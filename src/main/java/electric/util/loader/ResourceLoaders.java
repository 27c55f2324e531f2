/*
 * Keeps a static table from URL protocol to IResourceLoader, shared by all callers; a later
 * registration for the same protocol replaces the earlier one. Unregistered protocols fall back to
 * ClassLoaders.loadResource.
 */
package electric.util.loader;

import electric.util.Context;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;

import java.io.IOException;
import java.util.Hashtable;

public class ResourceLoaders {
    private static final Hashtable loaders = new Hashtable();

    public static void addResourceLoader(String protocol, IResourceLoader loader) {
        loaders.put(protocol, loader);
    }

    public static byte[] loadResource(String path, Context context) throws IOException {
        // A path without a protocol is treated as a file, so "conf/a.xml" becomes
        // "file:/conf/a.xml" and looks up the "file" loader.
        if( !XURL.hasProtocol(path)) {
            path = "file:/" + path;
        }

        XURL url = new XURL(path);
        IResourceLoader loader = (IResourceLoader)loaders.get(url.getProtocol());

        if(loader != null) {
            return loader.loadResource(path, context);
        } else {
            return ClassLoaders.loadResource(path);
        }
    }
}
