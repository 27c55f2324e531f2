/*
 * Chains named registries. Publish, unpublish and bind try each registry in insertion order,
 * working on a snapshot taken under the lock, and stop at the first that succeeds. Listeners hear
 * of a publish or unpublish only after some registry accepted it. The names vector holds the order
 * and the map holds the registries; both change together under the instance lock, so a snapshot
 * finds a registry for each name.
 */
package electric.registry.compound;

import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.registry.IRegistryListener;
import electric.registry.RegistryException;
import electric.util.Context;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Named registries asked in the order they were added: the first that publishes, unpublishes or
 * binds wins. Named listeners are told about each publish and unpublish.
 */
public class CompoundRegistry implements IRegistry
{
    private final Vector names = new Vector();
    private final Hashtable nameToRegistry = new Hashtable();
    private final Hashtable nameToListener = new Hashtable();

    /**
     * adds the registry under the name; a registry replacing another keeps its place
     */
    public synchronized IRegistry addRegistry( String name, IRegistry registry )
    {
        // Replacing a registry keeps its place in the order; the previous one is returned, or
        // null.
        if( !names.contains( name ) )
            names.addElement( name );

        return (IRegistry) nameToRegistry.put( name, registry );
    }

    public IRegistry getRegistry( String name )
    {
        return (IRegistry) nameToRegistry.get( name );
    }

    public synchronized IRegistry removeRegistry( String name )
    {
        // Removing an unknown name does nothing and returns null.
        names.removeElement( name );
        return (IRegistry) nameToRegistry.remove( name );
    }

    public boolean publish( String path, Object object ) throws RegistryException
    {
        IRegistry[] registries = getRegistries();
        // A RegistryException from one registry ends the loop, so later registries are not asked.
        for( int i = 0; i < registries.length; i++ )
            if( registries[ i ].publish( path, object ) )
            {
                for( Enumeration e = getListeners(); e.hasMoreElements(); )
                    ( (IRegistryListener) e.nextElement() ).published( path, object );

                return true;
            }

        // No registry accepted the path, so listeners are not told.
        return false;
    }

    public boolean unpublish( String path ) throws RegistryException
    {
        IRegistry[] registries = getRegistries();
        for( int i = 0; i < registries.length; i++ )
            if( registries[ i ].unpublish( path ) )
            {
                for( Enumeration e = getListeners(); e.hasMoreElements(); )
                    ( (IRegistryListener) e.nextElement() ).unpublished( path );

                return true;
            }

        return false;
    }

    /**
     * the first non-null reference, or null if no registry can bind the path
     */
    public IReference bind( String path, Class[] interfaces, Context context ) throws RegistryException
    {
        IRegistry[] registries = getRegistries();
        for( int i = 0; i < registries.length; i++ )
        {
            // A registry returning null passes the path on to the next.
            IReference reference = registries[ i ].bind( path, interfaces, context );
            if( reference != null )
                return reference;
        }

        return null;
    }

    /**
     * Listener methods rely on the Hashtable's own locking, not the instance lock. Listeners are
     * called in the table's order, not the order they were added.
     */
    public IRegistryListener addListener( String name, IRegistryListener listener )
    {
        return (IRegistryListener) nameToListener.put( name, listener );
    }

    public IRegistryListener getListener( String name )
    {
        return (IRegistryListener) nameToListener.get( name );
    }

    public IRegistryListener removeListener( String name )
    {
        return (IRegistryListener) nameToListener.remove( name );
    }

    private synchronized IRegistry[] getRegistries()
    {
        IRegistry[] registries = new IRegistry[ names.size() ];
        for( int i = 0; i < registries.length; i++ )
            registries[ i ] = (IRegistry) nameToRegistry.get( names.elementAt( i ) );

        return registries;
    }

    private Enumeration getListeners()
    {
        // Enumerates a copy, so a listener added or removed during notification does not disturb
        // the loop.
        return ( (Hashtable) nameToListener.clone() ).elements();
    }
}
