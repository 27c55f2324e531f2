package electric.directory;

/**
 * A path split by Directory.getParts: the first segment, the directory it resolves to (null for a
 * plain name of this directory) and the rest of the path (null if none).
 */
public class Parts
{
    public String head;
    /**
     * Null means head names an entry of this directory itself.
     */
    public IDirectory directory;
    public String tail;
}
