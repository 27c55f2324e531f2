package electric.registry.security;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.security.guards.path.PathGuards;
import electric.util.Context;
import electric.util.IContextHolder;
import electric.util.Strings;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Path guards of a server that publishes the registry from a root: the guards of a uri are the
 * ones added for it plus the "guard" values in the context of the service published at root+uri.
 */
public class RegistryGuards extends PathGuards
{
    private String root;

    /**
     * @param root the registry root; null means "/"
     */
    public RegistryGuards( String root )
    {
        this.root = root == null ? "/" : root;
    }

    /**
     * never empty, since any published service may carry guards
     */
    public boolean isEmpty()
    {
        return false;
    }

    public synchronized Enumeration getGuards( String uri )
    {
        Vector guards = new Vector();
        // The added guards are copied first, so they come before those of the service.
        for( Enumeration e = super.getGuards( uri ); e.hasMoreElements(); )
            guards.addElement( e.nextElement() );

        Object object;
        try
        {
            // Looked up in the static registry under the root joined with the uri.
            object = Registry.get( Strings.splice( root, uri ) );
        }
        catch( RegistryException e )
        {
            object = null; // not a published path
        }

        // Only objects that hold a context can add guards; anything else adds none.
        Context context = object instanceof IContextHolder ? ( (IContextHolder) object ).getContext() : null;
        if( context != null )
            for( Enumeration e = context.getProperties( "guard" ); e.hasMoreElements(); )
                guards.addElement( e.nextElement() );

        return guards.elements();
    }
}
