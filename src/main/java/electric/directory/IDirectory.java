package electric.directory;

import java.util.Enumeration;

/**
 * A hierarchical, path-addressed store of objects (see Directory).
 */
public interface IDirectory extends IContainer
{
    /**
     * Unlike peek, the path is resolved across subdirectories.
     */
    Object get( String path ) throws DirectoryException;

    /**
     * the entry of this directory under the plain name, without path resolution
     */
    Object peek( String path ) throws DirectoryException;

    Object put( String path, Object data ) throws DirectoryException;

    Object remove( String path ) throws DirectoryException;

    void setParent( IDirectory parent );

    IDirectory getParent();

    IDirectory getRoot();

    /**
     * Creates a directory named name inside this one.
     */
    IDirectory newSubdirectory( String name ) throws DirectoryException;

    /**
     * removes this directory from its parent
     */
    void delete() throws DirectoryException;

    int size();

    Enumeration keys();

    /**
     * removes the entry holding this very object; true if one was found
     */
    boolean removeObject( Object object ) throws DirectoryException;
}
