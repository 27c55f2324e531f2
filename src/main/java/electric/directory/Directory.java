package electric.directory;

import electric.util.log.Log;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A hierarchical, path-addressed store of objects. Paths may be rooted ("/"),
 * relative to the parent (".."), relative to this directory ("."), or a
 * "/"-separated sequence of subdirectory names.
 */

public class Directory implements IDirectory
{
    private static final long EXCEPTION_EVENT = Log.getCode("EXCEPTION");

    /**
     * Backing store for this directory's entries; the constructors never give it a null, so every
     * other method assumes it is set.
     */
    protected Dictionary dictionary;
    /**
     * Null for a root directory; getRoot and ".." resolution walk upward through this reference.
     */
    protected IDirectory parent;

    /**
     * creates new empty Directory.
     */
    public Directory()
    {
        dictionary = new Hashtable();
    }

    /**
     * creates a Directory backed by the given dictionary.
     */
    public Directory( Dictionary dictionary )
    {
        this.dictionary = dictionary;
    }

    /**
     * dump string
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append( "Directory( parent=\"" );
        buffer.append( parent );
        buffer.append( "\" dictionary=\"" );

        buffer.append( " keys=( " );
        boolean first = true;
        for( Enumeration keys = dictionary.keys(); keys.hasMoreElements(); )
        {
            if ( first == true )
                first = false;
            else
                buffer.append( ", " );
            buffer.append( keys.nextElement() );
        }
        buffer.append( " )\" );" );

        return buffer.toString();
    }

    /**
     * Returns the "/"-joined key path from this directory to the given object, matched by identity
     * rather than equals, or null when it is not found. A nested container answering "" means the
     * container itself is the target, so only its key is returned.
     */
    public String getPath( Object object ) throws DirectoryException
    {
        // search the entries, descending into nested containers
        Enumeration keys = keys();
        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            Object inner_object = peek(key);

            if(inner_object == object)
                return key;
            else
            if(inner_object instanceof IContainer)
            {
                String containerpath = ((IContainer)inner_object).getPath(object);

                if(containerpath != null)
                    if(containerpath.equals(""))
                        return key;
                    else
                        return key+"/"+containerpath;
            }
        }

        return null;
    }

    /**
     * get object associated with an path.
     */
    public Object get( String path ) throws DirectoryException
    {
        // Paths are never resolved with auto-creation on a read, so a missing intermediate
        // subdirectory raises a DirectoryException instead of being created.
        Parts parts = getParts( path, false );
        // A null directory means the path was a single plain name that belongs to this directory.
        // "/", "." or ".." given alone return the resolved directory itself.
        if ( parts.directory == null )
            return getPrimitive( parts.head );
        else
        if ( parts.tail != null )
            return parts.directory.get( parts.tail );
        else
            return parts.directory;
    }

    /**
     * get object associated with an path.
     */
    private Object getPrimitive( String path ) throws DirectoryException
    {
        try
        {
            // A Hashtable throws on a null key, and the catch turns that into a
            // DirectoryException.
            return dictionary.get( path );
        }
        catch ( Throwable th )
        {
            if(Log.isLogging(EXCEPTION_EVENT))
                 Log.log(EXCEPTION_EVENT,"exception occurred trying to get object at path "+path+" from dictionary.",th);
            throw new DirectoryException(th.toString());
        }
    }

    /**
     * get object associated with an path from main dictionary or null.
     */
    public Object peek( String path ) throws DirectoryException
    {
        return getPrimitive( path );
    }

    /**
     * put data into a directory at the given path
     */
    public Object put( String path, Object data ) throws DirectoryException
    {
        // Writes create any missing intermediate subdirectories, so "a/b/c" creates "a" and "a/b"
        // if they are absent.
        Parts parts = getParts( path, true );
        if ( parts.directory == null )
            return putPrimitive( parts.head, data );
        else
        if ( parts.tail != null )
            return parts.directory.put( parts.tail, data );
        else
            throw new DirectoryException( "cannot put path " + path );
    }

    /**
     * put data into a directory at the given path (NON SELF PATH OPERATOR)
     */
    private Object putPrimitive( String path, Object data ) throws DirectoryException
    {
        try
        {
            // The parent link is set before the store, so a stored directory resolves ".." and "/"
            // relative to this directory.
            if ( data instanceof IDirectory )
                ( (IDirectory)data ).setParent( this );

            return dictionary.put( path, data );
        }
        catch ( Throwable th )
        {
             if(Log.isLogging(EXCEPTION_EVENT))
                 Log.log(EXCEPTION_EVENT,"exception occurred in placing object "+data+" into the dictionary.",th);
            throw new DirectoryException(th.toString());
        }
    }

    /**
     * remove object data associated with a given path
     */
    public Object remove( String path ) throws DirectoryException
    {
        Parts parts = getParts( path, false );
        if ( parts.directory == null )
            return removePrimitive( parts.head );
        else if ( parts.tail != null )
            return parts.directory.remove( parts.tail );
        else
            throw new DirectoryException("cannot remove path "+path);
    }

    /**
     * remove object data associated with a given path
     */
    private Object removePrimitive( String path ) throws DirectoryException
    {
        try
        {
            // Removing a subdirectory whose parent is this directory also calls its delete, which
            // removes it from its parent by identity. By then the entry is already gone, so that
            // lookup finds nothing.
            Object object = dictionary.remove( path );
            if ( object instanceof IDirectory && ( (IDirectory)object ).getParent() == this )
                ( (IDirectory)object ).delete();
            return object;
        }
        catch ( DirectoryException de )
        {
            throw de;
        }
        catch ( Throwable th )
        {
            if(Log.isLogging(EXCEPTION_EVENT))
                 Log.log(EXCEPTION_EVENT,"exception occurred attempting to remove object at path "+path+" from the dictionary.",th);
            throw new DirectoryException(th.toString());
        }
    }

    /**
     * set the parent directory.
     */
    public void setParent( IDirectory parent )
    {
        this.parent = parent;
    }

    /**
     * get the parent directory
     */
    public IDirectory getParent()
    {
        return parent;
    }

    /**
     * get the root directory
     */
    public IDirectory getRoot()
    {
        // if no parent then return this
        if ( parent == null )
            return this;
        else
            return parent.getRoot();
    }

    /**
     * create a new subdirectory at the given name
     */
    public IDirectory newSubdirectory( String name ) throws DirectoryException
    {
        Directory directory = new Directory();
        directory.setParent( this );

        // This goes through put, so the name may itself be a path, and intermediate directories
        // are created as needed.
        put( name, directory );

        return directory;
    }

    /**
     * remove this directory from its parent, if it has one.
     */
    public void delete() throws DirectoryException
    {
        if( parent != null )
             parent.removeObject(this);
    }

    /**
     * get the number of items in dictionary
     */
    public int size()
    {
        return dictionary.size();
    }

    /**
     * get dictionary keys
     */
    public Enumeration keys()
    {
        return dictionary.keys();
    }

    /**
     * remove object from directory if found. should return if the object was removed
     * @return true if the entry was found and removed else false
     * @throws DirectoryException thrown if an error occurs in trying to delete path
     */
    public boolean removeObject( Object object ) throws DirectoryException
    {
        // The search compares by identity and removes only the first match.
        Enumeration keys = keys();
        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            Object inner_object = peek(key);
            if(inner_object == object)
            {
                removePrimitive(key);
                return true;
            }
        }

        return false;
    }

    protected Parts getParts( String path, boolean subdirectories_are_created )
        throws DirectoryException
    {
        Parts parts = new Parts();

        // A null path fails here with a NullPointerException, not a DirectoryException.
        if ( path.length() == 0 )
            throw new DirectoryException( "a path cannot be empty" );

        // rooted path?
        if ( path.startsWith( "/" ) )
        {
            // rooted directory
            parts.head = "/";
            parts.directory = getRoot();
            // For example, "/a/b" gives tail "a/b", which is then resolved from the root.
            parts.tail = path.length() == 1 ? null : path.substring( 1 );
        }
        else
        // parent directory?
        if ( path.startsWith( ".." ) )
        {
            //	parents directory
            parts.head = "..";
            // The directory may be null at a root. Callers then treat ".." alone as a plain name in
            // this directory.
            parts.directory = getParent();
            if ( path.length() > 2 )
            {
                if ( path.charAt( 2 ) != '/' )
                    throw new DirectoryException( ".. must appear alone or followed by a /" );

                // For example, "../x" gives tail "x", while "../" gives an empty tail, which is
                // rejected when resolved further.
                parts.tail = path.substring( 3 );
                if ( parts.directory == null )
                    throw new DirectoryException( "a root directory has no parent for path " + path );
            }
        }
        else
        // self directory?
        if ( path.startsWith( "." ) )
        {
            // self directory
            parts.head = ".";
            parts.directory = this;

            if ( path.length() > 1 )
            {
                if ( path.charAt( 1 ) != '/' )
                    throw new DirectoryException( ". must appear alone or followed by a /" );

                parts.tail = path.substring( 2 );
            }
        }
        else
        {
            int index = path.indexOf( '/' );
            if ( index != -1 )
            {
                parts.head = path.substring( 0, index );
                // Only the first segment is resolved here; the tail recurses into that
                // subdirectory.
                parts.directory = getSubdirectory( parts.head, subdirectories_are_created );
                parts.tail = path.substring( index + 1 );
            }
            else
            {
                parts.head = path;
            }
        }

        return parts;
    }

    protected IDirectory getSubdirectory( String name, boolean subdirectories_are_created ) throws DirectoryException
    {
        // This calls get rather than peek, so the name goes through path parsing again; a name
        // without "/" resolves locally.
        Object object = get( name );
        if ( object instanceof IDirectory )
            return (IDirectory)object;
        else
        if ( object != null )
            throw new DirectoryException( name + " is not a directory" );
        else
        if ( subdirectories_are_created )
            return newSubdirectory( name );
        else
            throw new DirectoryException( "cannot automatically create subdirectory " + name );
    }

}
