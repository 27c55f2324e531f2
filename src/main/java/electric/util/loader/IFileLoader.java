/*
 * Contract for loading, listing and testing files by uri and reporting hot-deployability.
 */
package electric.util.loader;

import java.io.IOException;

public interface IFileLoader {
    public FileEntry load(String uri) throws IOException;

    public FileEntry[] listEntries(String uri) throws IOException;

    public boolean exists(String uri);

    public boolean isFileSourceHotDeployable();
}
