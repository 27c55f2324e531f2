package electric.util.loader;

import electric.util.Context;

import java.io.IOException;

/**
 * Loads resources for one URL protocol (see ResourceLoaders).
 */
public interface IResourceLoader {
    /**
     * Returns the whole resource at the path, read through this loader's protocol.
     */
    byte[] loadResource(String path, Context context) throws IOException;
}
