package electric.proxy.rebinding;

import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.util.Context;
import electric.util.Value;
import electric.wsdl.WSDL;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

/**
 * A reference that delegates to the current reference of a bind. When a call fails in transport
 * (a RemoteException caused by an IOException), the bind is done again and the call is retried
 * once on the new reference.
 */
public class RebindingReference implements IReference
{
    private IRegistry registry;
    private String path;
    private Class[] interfaces;
    /**
     * The context of the bind, kept to bind again; each call passes its own context to the
     * reference.
     */
    private Context context;
    /**
     * Read and replaced only under the lock, so later calls see a rebind.
     */
    private IReference reference;

    public RebindingReference( IRegistry registry, String path, Class[] interfaces, Context context, IReference reference )
    {
        this.registry = registry;
        this.path = path;
        this.interfaces = interfaces;
        this.context = context;
        this.reference = reference;
    }

    public Value invoke( Method method, Object[] args, Context context ) throws Throwable
    {
        try
        {
            return getReference().invoke( method, args, context );
        }
        catch( RemoteException e )
        {
            // Retried only once: a RemoteException from the new reference reaches the caller.
            return rebind( e ).invoke( method, args, context );
        }
    }

    public Value invoke( String methodName, Object[] args, Class[] types, Context context ) throws Throwable
    {
        try
        {
            return getReference().invoke( methodName, args, types, context );
        }
        catch( RemoteException e )
        {
            return rebind( e ).invoke( methodName, args, types, context );
        }
    }

    public Value invoke( String methodName, String[] args, Context context ) throws Throwable
    {
        try
        {
            return getReference().invoke( methodName, args, context );
        }
        catch( RemoteException e )
        {
            return rebind( e ).invoke( methodName, args, context );
        }
    }

    public WSDL getWSDL()
    {
        return getReference().getWSDL();
    }

    /**
     * Synchronized so that a reference replaced by rebind is visible to other threads.
     */
    private synchronized IReference getReference()
    {
        return reference;
    }

    /**
     * binds again after a transport failure; any other failure, or a failed bind, is rethrown
     */
    private synchronized IReference rebind( RemoteException failure ) throws Throwable
    {
        // Only a transport failure rebinds; a RemoteException with any other cause goes back to
        // the caller unchanged.
        if( !( failure.getCause() instanceof IOException ) )
            throw failure;

        // Bound with the context given at construction, not with the context of the failing call.
        IReference newReference = registry.bind( path, interfaces, context );
        // Null means no registry could bind the path, so the original failure is rethrown.
        if( newReference == null )
            throw failure;

        return reference = newReference;
    }
}
