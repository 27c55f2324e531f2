package electric.registry.directory;

import electric.directory.Directory;
import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.registry.RegistryException;
import electric.service.IService;
import electric.util.Context;
import electric.util.XURL;

import java.util.Enumeration;

/**
 * The registry of objects published in this process, kept in a root Directory. Paths with a
 * protocol (urls) are left to other registries.
 */
public class DirectoryRegistry implements IRegistry
{
    /**
     * The root of all paths published here; setDirectory mounts other directories in it.
     */
    private final Directory root = new Directory();

    /**
     * mounts the directory at the path
     */
    public void setDirectory( String path, IDirectory directory ) throws DirectoryException
    {
        root.put( path, directory );
    }

    /**
     * the directory at the path ("/" is the root)
     */
    public IDirectory getDirectory( String path ) throws DirectoryException
    {
        Object object = root.get( path );
        if( object instanceof IDirectory )
            return (IDirectory) object;

        throw new DirectoryException( "no directory at " + path );
    }

    /**
     * the object at the path, or null
     */
    public Object get( String path ) throws RegistryException
    {
        try
        {
            return root.get( path );
        }
        catch( DirectoryException e )
        {
            throw new RegistryException( e );
        }
    }

    public boolean publish( String path, Object object ) throws RegistryException
    {
        // Returning false leaves a path with a protocol to the next registry of a compound
        // registry.
        if( XURL.hasProtocol( path ) )
            return false;

        try
        {
            root.put( path, object );
            return true;
        }
        catch( DirectoryException e )
        {
            throw new RegistryException( e );
        }
    }

    /**
     * false if nothing is published at the path
     */
    public boolean unpublish( String path ) throws RegistryException
    {
        if( XURL.hasProtocol( path ) )
            return false;

        try
        {
            return root.remove( path ) != null;
        }
        catch( DirectoryException e )
        {
            // Unlike publish, a DirectoryException here gives false, not an error.
            return false;
        }
    }

    /**
     * the in-process reference of the service at the path. Without a path, the first service
     * published with all the interfaces (context "interface") is taken. Null if there is none.
     */
    public IReference bind( String path, Class[] interfaces, Context context ) throws RegistryException
    {
        Object object;
        try
        {
            // Without a path, the interfaces choose the service; with neither, nothing is bound.
            if( path == null )
                object = interfaces == null ? null : find( root, interfaces );
            else if( XURL.hasProtocol( path ) )
                return null;
            else
                object = root.get( path );
        }
        catch( DirectoryException e )
        {
            // A failed lookup gives null, so another registry may bind the path.
            return null;
        }

        // Objects that are not services, such as directories, give null.
        return object instanceof IService ? ( (IService) object ).getReference() : null;
    }

    /**
     * Depth first: a subdirectory is searched as soon as its key is met, before later keys.
     */
    private static IService find( IDirectory directory, Class[] interfaces ) throws DirectoryException
    {
        for( Enumeration keys = directory.keys(); keys.hasMoreElements(); )
        {
            Object object = directory.peek( (String) keys.nextElement() );
            if( object instanceof IService && hasInterfaces( (IService) object, interfaces ) )
                return (IService) object;

            if( object instanceof IDirectory )
            {
                IService service = find( (IDirectory) object, interfaces );
                if( service != null )
                    return service;
            }
        }

        return null;
    }

    private static boolean hasInterfaces( IService service, Class[] interfaces )
    {
        Context context = service.getContext();
        // A service without a context declares no interfaces and never matches.
        if( context == null )
            return false;

        // Each interface must appear among the "interface" values, compared by class name; an
        // empty array matches any service with a context.
        outer:
        for( int i = 0; i < interfaces.length; i++ )
        {
            for( Enumeration names = context.getProperties( "interface" ); names.hasMoreElements(); )
                if( interfaces[ i ].getName().equals( names.nextElement() ) )
                    continue outer;

            return false;
        }

        return true;
    }
}
