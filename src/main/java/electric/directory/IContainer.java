package electric.directory;

/**
 * Holds objects under paths. getPath gives the path of an object inside this container, "" for
 * the container itself, or null if it is not there.
 */
public interface IContainer
{
    /**
     * Null means absent, whereas "" means the container itself.
     */
    String getPath( Object object ) throws DirectoryException;
}
