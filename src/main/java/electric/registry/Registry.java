package electric.registry;

import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.proxy.IProxy;
import electric.proxy.IReference;
import electric.proxy.handler.Proxy;
import electric.proxy.rebinding.RebindingReference;
import electric.registry.compound.CompoundRegistry;
import electric.registry.directory.DirectoryRegistry;
import electric.server.IServer;
import electric.server.Servers;
import electric.service.IServiceFactory;
import electric.service.wrapper.ServiceWrapper;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.IContextHolder;
import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.util.product.Product;
import electric.util.proxy.IProxyFactory;
import electric.util.proxy.platform.PlatformProxyFactory;
import electric.util.reflect.Creator;
import electric.util.reflect.Reflect;

/**
 * 
 * The Registry class allows clients to bind to services and to publish
 * and unpublish services.
 * 
 * <BR><BR><b>Example - deploy and lookup a custom service:</b>
 * <pre>
 *        Registry.publish( "path", new MyService() );
 * 
 *        MyService client = (MyService)Registry.bind( "path", MyService.class );
 * 
 *        Registry.unpublish( "path" );
 * </pre>
 */
        
public final class Registry 
{

/**
 * These are static state shared by every caller. The two factories can be replaced at any time
 * with the setters.
 */
private static final CompoundRegistry compoundRegistry = new CompoundRegistry();
private static final DirectoryRegistry root = new DirectoryRegistry();
private static IProxyFactory proxyFactory = new PlatformProxyFactory();
private static IServiceFactory serviceFactory = new ServiceWrapper();

static {
    // This runs once, when the class is first loaded.
    Product.startup();
}

/**
 * not meant for public consumption!
 */
public static void startup() {
    // Adds the root directory registry to the compound registry under "root". Until then, bind,
    // publish and unpublish through the compound registry do not reach it. get, getDirectory and
    // setDirectory always go to root directly.
    addRegistry( "root", root );
}
/**
 * Associates the specified path with the directory.
 * 
 * @param path  Path to associate with the directory
 * @param directory  Directory to associate with the path
 * @exception electric.directory.DirectoryException Thrown if the directory cannot be associated with the path.
 */
public static void setDirectory( String path, IDirectory directory ) throws DirectoryException
{
    root.setDirectory( path, directory );
}
/**
 * Returns the directory associated with the specified path.
 * @param path  Path for which to return the associated directory.
 * @return Directory associated with the specified path.
 * @exception electric.directory.DirectoryException Thrown if a directory cannot be associated with the path.
 */
public static IDirectory getDirectory( String path ) throws DirectoryException
{
    return root.getDirectory( path );
}
/**
 * Adds the specified registry under the given name.
 * 
 * @param name  Name of the registry.
 * @param registry  Registry to add.
 * @return Registry that was previously associated with the given name.
 */
public static IRegistry addRegistry( String name, IRegistry registry )
{
    return compoundRegistry.addRegistry( name, registry );
}
/**
 * Returns the registry associated with the specified name (the directory
 * registry is added under "root").
 * 
 * @param name  Name of the registry to return.
 * @return Registry that is associated with the given name.
 */
public static IRegistry getRegistry( String name )
{
    return compoundRegistry.getRegistry( name );
}
/**
 * Removes the registry associated with the specified name.
 * @param name  Name of the registry to remove.
 * @return Registry that was associated with the given name.
 */
public static IRegistry removeRegistry( String name )
{
    return compoundRegistry.removeRegistry( name );
}


/**
 * Performs a generic bind returning an object/interface handle to the endpoint
 * that can be cast to the specified interface.
 * 
 * @param path Path identifying what to bind to
 * @param _interface Interface that the proxy can be cast to
 * @return Proxy that implements that interface
 * @exception electric.registry.RegistryException Thrown if the bind cannot be resolved.
 */
public static Object bind( String path, Class _interface ) throws RegistryException
{
    // Overloads without a context use a fresh Context for each call.
    return bind( path, new Class[]{ _interface }, new Context() );
}

/**
 * Performs a generic bind returning an object/interface handle to the endpoint
 * that can be cast to all the specified interfaces.
 *
 * @param path Path identifying what to bind to
 * @param interfaces List of interfaces the proxy can be cast to
 * @return Proxy that implements all the interfaces
 * @exception electric.registry.RegistryException Thrown if the bind cannot be resolved.
 */
public static Object bind( String path, Class[] interfaces ) throws RegistryException
{
    return bind( path, interfaces, new Context() );
}

/**
 * Performs a generic bind returning an object/interface handle to the endpoint
 * that can be cast to the specified interface.
 * 
 * @param path Path identifying what to bind to
 * @param _interface Interface that the proxy can be cast to
 * @param context Context that is used for the bind
 * @return Proxy that implements that interface
 * @exception electric.registry.RegistryException Thrown if the bind cannot be resolved.
 */
public static Object bind( String path, Class _interface, Context context ) throws RegistryException
{
    return bind( path, new Class[]{ _interface }, context );
}

/**
 * Performs a generic bind returning an object/interface handle to the endpoint
 * that can be cast to all the specified interfaces.
 *
 * @param path Path identifying what to bind to
 * @param interfaces List of interfaces the proxy is cast to
 * @param context Context that is used for the bind
 * @return Proxy that implements all the interfaces
 * @exception electric.registry.RegistryException Thrown if the bind cannot be resolved.
 */
public static Object bind( String path, Class[] interfaces, Context context ) throws RegistryException
{
	// The handler is wrapped by the proxy factory so the result can be cast to each interface and
	// also to IContextHolder.
	return newProxy( getProxy(path, interfaces, context), interfaces );
}

/**
 * Returns a dynamic proxy for the service at the given path.
 * 
 * @param path Path identifying what to bind to
 * @return Proxy for the service
 * @exception electric.registry.RegistryException Thrown if the bind cannot be resolved.
 */
public static IProxy bind( String path ) throws RegistryException
{
    // With no interfaces, the Proxy handler itself is returned, not a factory-made proxy.
    return getProxy( path, null, new Context() );
}

public static IProxy bind( String path, Context context ) throws RegistryException
{
    return getProxy( path, null, context );
}

private static Proxy getProxy( String path, Class[] interfaces, Context context ) throws RegistryException
{
	IReference reference = getReference( path, interfaces, context );
	
	// A null reference from the compound registry becomes a RegistryException naming the path.
	if( reference == null )
	    throw new RegistryException("could not bind to "+path);
	    
	// When no path is given, the resolved reference is wrapped in a RebindingReference over the
	// compound registry, with the same interfaces and context.
	if ( path == null )
	{
    	reference = new RebindingReference( compoundRegistry, null, interfaces, context, reference );
	}
	
	return new Proxy( reference, context );
}

/**
 * The caller parameter receives the interface list, which is null for untyped binds and invokes.
 */
public static IReference getReference( String path, Class[] caller, Context context ) throws RegistryException
{
    return compoundRegistry.bind( path, caller, context );
}

/**
 * Binds without a path, casting the proxy to the specified interface.
 * 
 * @param _interface Interface that the proxy can be cast to
 * @return Proxy that implements the interface
 * @exception electric.registry.RegistryException Thrown if the bind cannot be resolved.
 */
public static Object bind( Class _interface ) throws RegistryException
{
	// A null path takes the rebinding branch in getProxy.
	return bind( null, _interface );
}

/**
 * Binds to an endpoint, casting the proxy to each of the specified interfaces.
 *
 * @param interfaces List of interfaces the proxy is cast to
 * @return Proxy that implements all of the interfaces
 * @exception electric.registry.RegistryException Thrown if the bind cannot be resolved.
 */
public static Object bind( Class[] interfaces ) throws RegistryException {
	return bind( null, interfaces );
}

/**
 * Binds without a path, casting the proxy to the specified interface.
 * 
 * @param _interface Interface that the proxy can be cast to
 * @param context Context that is used for the bind
 * @return Proxy that implements the interface
 * @exception electric.registry.RegistryException Thrown if the bind cannot be resolved.
 */
public static Object bind( Class _interface, Context context ) throws RegistryException
{
	return bind( null, _interface, context );
}

/**
 * Binds to an endpoint, casting the proxy to each of the specified interfaces.
 *
 * @param interfaces List of interfaces the proxy is cast to
 * @param context Context that is used for the bind
 * @return Proxy that implements all of the interfaces
 * @exception electric.registry.RegistryException Thrown if the bind cannot be resolved.
 */
public static Object bind( Class[] interfaces, Context context ) throws RegistryException
{
    return bind( null, interfaces, context );
}

/**
 * Returns the IProxyFactory instance used by this Registry to create
 * each proxy.  By default Registry uses an instance of PlatformProxyFactory.
 *
 * @return Proxy factory used by the Registry
 */
public static IProxyFactory getProxyFactory()
{
    return proxyFactory;
}

/**
 * Sets the IProxyFactory instance used by the Registry to create each
 * proxy.  By default Registry uses an instance of PlatformProxyFactory.
 *
 * @param factory Proxy factory used by the Registry
 */
public static void setProxyFactory( IProxyFactory factory )
{
    proxyFactory = factory;
}


public static Object newProxy( Proxy proxyHandler, Class[] interfaces )
{
    IReference reference = proxyHandler.getReference();
    // The class loader comes from the reference's class, not from the caller or the interfaces.
    ClassLoader loader = reference.getClass().getClassLoader();
                
	// every proxy also implements IContextHolder
	interfaces = (Class[]) ArrayUtil.addElement( interfaces, IContextHolder.class );
    
    return proxyFactory.newProxy( loader, interfaces, proxyHandler );
}

/**
 * Publishes the specified implementation and context.
 * 
 * @param path Path under which to publish the object.
 * @param object java.lang.Class or an instance of the Class.
 * @param context Context merged with the context of the created service.
 * @exception electric.registry.RegistryException Thrown if the service
 *      cannot be created, or cannot be published.
 */ 
public static void publish( String path, Object object, Context context ) throws RegistryException
{
	IContextHolder contextHolder;
	
	try {
		// Any Exception from the service factory becomes a RegistryException, so callers only see
		// one checked type.
		contextHolder = serviceFactory.newService( object );
	} catch (Exception e) {
		throw new RegistryException( e );
	}
	
	//merge existing context with that specifed by service
	context.addContext( contextHolder.getContext() );
	contextHolder.setContext( context );
	
	// A false return from the compound registry is turned into an exception naming the object.
	if ( !compoundRegistry.publish( path, contextHolder ) ) {
		throw new RegistryException( "cannot publish "+object );
	}
}


/**
 * Publishes the specified object under path, recording the interface
 * in the context.
 * 
 * @param path Path
 * @param object Object to publish
 * @param _interface Interface of the published object
 * @exception electric.registry.RegistryException Thrown if the object cannot be published.
 */ 
public static void publish( String path, Object object, Class _interface ) throws RegistryException {
	publish( path, object, new Class[]{ _interface } );
}

/**
 * Publishes the specified object under path, recording the interface
 * in the context.
 * 
 * @param path Path
 * @param object Object to publish
 * @param _interface Interface of the published object
 * @param context Additional context
 * @exception electric.registry.RegistryException Thrown if the object cannot be published.
 */ 
public static void publish( String path, Object object, Class _interface, Context context ) throws RegistryException {
	publish( path, object, new Class[]{ _interface }, context );
}

/**
 * Publishes the specified object under path, recording the interfaces
 * in the context.
 * 
 * @param path Path
 * @param object Object to publish
 * @param interfaces Interfaces of the published object
 * @exception electric.registry.RegistryException Thrown if the object cannot be published.
 */ 
public static void publish( String path, Object object, Class[] interfaces )
	throws RegistryException
{
	publish( path, object, interfaces, new Context() );
}

/**
 * Publishes the specified object under path, recording the interfaces
 * in the context.
 * 
 * @param path Path
 * @param object Object to publish
 * @param interfaces Interfaces of the published object
 * @param context Additional context
 * @exception electric.registry.RegistryException Thrown if the object cannot be published.
 */ 
public static void publish( String path, Object object, Class[] interfaces, Context context )
	throws RegistryException
{
	// Each interface name is added under the same "interface" key, in array order. A null array
	// throws NullPointerException before anything is published.
	for ( int i = 0; i < interfaces.length; i++ ) {
		context.addProperty( "interface", interfaces[ i ].getName() );
	}

	publish( path, object, context );
}

/**
 * Publishes the specified implementation.
 * 
 * @param path Path under which to publish the object.
 * @param object java.lang.Class or an instance of the Class.
 * @exception electric.registry.RegistryException Thrown if the service
 *      cannot be created, or cannot be published.
 */ 
public static void publish( String path, Object object )
	throws RegistryException
{
	publish( path, object, new Context() );
}

/**
 * Unpublishes the object at path.
 * 
 * @param path Path of the object to unpublish
 * @exception electric.registry.RegistryException Thrown if the object cannot be unpublished.
 */
public static void unpublish( String path )
    throws RegistryException
{
    // False from the compound registry becomes an exception naming the path.
    if ( !compoundRegistry.unpublish( path ) )
    {
        throw new RegistryException( "cannot unpublish "+path );
    }
}


/**
 * Returns the IServiceFactory instance used by this Registry to wrap published
 * java objects.  By default Registry uses an instance of ServiceWrapper.
 * 
 * @return Service factory used by this Registry
 */
public static IServiceFactory getServiceFactory()
{
    return serviceFactory;
}

/**
 * Sets the IServiceFactory instance used by this Registry to wrap published
 * java objects.  By default Registry uses an instance of ServiceWrapper.
 * 
 * @param factory Service factory used by this registry
 */
public static void setServiceFactory( IServiceFactory factory )
{
    serviceFactory = factory;
}

/**
 * Returns the object published under path.
 * 
 * @param path Path under which an object is published
 * @return Published object
 * @exception electric.registry.RegistryException Thrown if there is an exception performing
 *      the lookup.
 */
public static Object get( String path ) throws RegistryException
{
    return root.get( path );
}

/**
 * Adds the specified listener under the given name.
 * 
 * @param name  Name under which to add the listener.
 * @param listener  Listener to add to the registry.
 * @return Listener that was previously associated with the given name.
 */
public static IRegistryListener addListener( String name, IRegistryListener listener )
{
    return compoundRegistry.addListener( name, listener );
}

/**
 * Returns the listener associated with the specified name.
 * 
 * @param name  Name of the listener to return.
 * @return Listener that is associated with the given name.
 */
public static IRegistryListener getListener( String name )
{
    return compoundRegistry.getListener( name );
}

/**
 * Removes the listener associated with the specified name.
 * 
 * @param name  Name of the listener to remove.
 * @return Listener that was associated with the given name.
 */
public static IRegistryListener removeListener( String name )
{
    return compoundRegistry.removeListener( name );
}


/**
 * Returns the directory path associated with an object.
 * 
 * @param registryPath registry path
 * @param service Service to return the path for.
 * @return Path that references the service.
 */
public static String getPath( String registryPath, Object service )
{
    // A leading "/" means a directory path in root. Otherwise the value is looked up as a server
    // name.
    if ( registryPath.startsWith( "/" ) )
    {
        // A trailing slash is dropped except on "/" itself. For example, "/a/b/" becomes "/a/b",
        // while "/" stays "/".
        if ( registryPath.length() > 1 && registryPath.endsWith( "/" ) )
        {
            registryPath = registryPath.substring( 0, registryPath.length() - 1 );
        }
        
        try
        {
            return root.getDirectory( registryPath ).getPath( service );
        }
        catch (Exception e)
        {
            // Any failure in the directory lookup yields null, not an exception.
            return null;
        }
    }

    IServer server = Servers.getServer( registryPath );
    // An unknown server name yields null.
    if( server == null )
    	return null;
    
    return getPath( server, service );
}

/**
 * Returns the directory path associated with an object.
 * 
 * @param server Server whose root is searched.
 * @param service Service to return the path for.
 * @return Path that references the service.
 */
public static String getPath( IServer server, Object service )
{
    try
    {
        String registryPath = server.getRoot();
        
        // The server root is trimmed the same way as a directory path.
        if ( registryPath.length() > 1 && registryPath.endsWith( "/" ) )
        {
            registryPath = registryPath.substring( 0, registryPath.length() - 1 );
        }
    
        String path = root.getDirectory( registryPath ).getPath( service );
    
        if ( path == null)
        {
            return null;
        }
        else
        {
            // The result is the server path joined with the service's path inside that directory.
            return Strings.splice( server.getPath().toString(), path );
        }
    }
    catch (Exception e)
    {
        // Any failure, including a null root, yields null.
        return null;
    }
}


/**
 * Returns the first directory path associated with the object.  This is
 * the absolute path - it is not relative to any server path.  
 * 
 * @param service Service to return the path for.
 * @return Path that references the service.
 */
public static String getPath( Object service )
{
    IServer[] servers = Servers.getServers();
    IServer s;
    
    // Servers are searched in the order Servers.getServers returns them. Those without a root are
    // skipped, and the first match wins.
    for ( int i = 0; i < servers.length; i++ )
    {
        s = servers[ i ];
        if ( s.getRoot() != null )
        {
            String path = getPath( s, service );
            if ( path != null )
            {
                return path;
            }
        }
    }
    
    return null;
}

/**
 * Returns all directory paths associated with the object.  The paths
 * returned are absolute (not relative to any server).
 * 
 * @param service Service to return the paths for.
 * @return paths that references the service.
 */
public static String[] getAllPaths( Object service )
{
    // Returns an empty array when no server holds the service. Each match adds one entry, in
    // server order.
    IServer[] servers = Servers.getServers();
    String[] paths = new String[ 0 ];
    
    IServer s;
    for ( int i = 0; i < servers.length; i++ )
    {
        s = servers[ i ];
        if ( s.getRoot() != null )
        {
            String path = getPath( s, service );
            if ( path != null )
            {
                paths = (String[]) ArrayUtil.addElement(paths,path);
            }
        }
    }
    
    return paths;
}

/**
 * helper method to instantiate a class and then publish it
 */
public static void publishInstance( String path, String className ) throws RegistryException, ClassNotFoundException, IllegalAccessException, InstantiationException
{
    // Publishes a newly created instance. The overload below instead publishes the loaded Class
    // together with an "activation" property.
    publish( path, Creator.newInstance( className ) );
}

/**
 * helper method to publish a class under the given activation type.
 */
public static void publishInstance( String path, String className, String activation ) throws RegistryException, ClassNotFoundException
{
    Context context = new Context();
    context.addProperty( "activation", activation );
    
    publish( path, ClassLoaders.loadClass(className), context );
}

/**
 * Invokes the specified method at the given path with the given parameters.
 * 
 * @param path  The path to invoke the method at.
 * @param method  The name of the remote method to invoke.
 * @param params  An array of parameters to pass to the remote method.
 */
public static Object invoke( String path, String method, Object[] params ) throws Throwable {
    return invoke( path, method, params, new Context() );
}

/**
 * Invokes the specified method at the given path with the given parameters.
 * 
 * @param path  The path to invoke the method at.
 * @param method  The name of the remote method to invoke.
 * @param params  An array of parameters to pass to the remote method.
 * @param context  A context in which to perform the invocation.
 */
public static Object invoke( String path, String method, Object[] params, Context context ) throws Throwable {
	IReference reference = getReference( path, null, context );
	// The params are passed along with classes that Reflect derives from them. The String[]
	// overloads pass no class list.
	return reference.invoke( method, params, Reflect.getClasses( params ), context ).getObject();
}

/**
 * Invokes the specified method at the given path with the given parameters.
 * All the parameters are treated as Strings.
 * 
 * @param path  The path to invoke the method at.
 * @param method  The name of the remote method to invoke.
 * @param params  An array of parameters to pass to the remote method.
 */
public static Object invoke( String path, String method, String[] params ) throws Throwable {
    return invoke( path, method, params, new Context() );
}

/**
 * Invokes the specified method at the given path with the given parameters.
 * All the parameters are treated as Strings.
 * 
 * @param path  The path to invoke the method at.
 * @param method  The name of the remote method to invoke.
 * @param params  An array of parameters to pass to the remote method.
 * @param context  A context in which to perform the invocation.
 */
public static Object invoke( String path, String method, String[] params, Context context ) throws Throwable {
	IReference reference = getReference( path, null, context );
	return reference.invoke( method, params, context ).getObject();
}

}
