package electric.service.wrapper;

import electric.proxy.IReference;
import electric.registry.Registry;
import electric.service.INeedInstantiator;
import electric.service.IService;
import electric.service.IServiceFactory;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Value;
import electric.util.WrappedException;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.constructor.IInstantiator;
import electric.util.reflect.Invocation;
import electric.util.reflect.Reflect;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * The default service factory, and the service it makes: a plain object (or a Class, made into
 * an object on first use) published as an IService. Its reference calls the object in process
 * by reflection, and its WSDL is built from the class and the context on first request.
 */
public class ServiceWrapper implements IServiceFactory, IService, INeedInstantiator, IReference
{
    /**
     * constructor ( Object ) of the class set by setServiceWrapper; null means ServiceWrapper
     */
    private static Constructor wrapperConstructor;

    /**
     * This holds a Class until first use and the instance made from it afterwards; getTarget
     * changes it under the object lock.
     */
    private Object target;
    private IInstantiator instantiator;
    /**
     * Starts as an empty context unless setContext replaces it; newWSDL reads the description,
     * endpoint and interface properties from it.
     */
    private Context context = new Context();
    /**
     * Built on the first getWSDL call and never rebuilt afterwards.
     */
    private WSDL wsdl;

    /**
     * creates the factory
     */
    public ServiceWrapper()
    {
    }

    /**
     * creates the service wrapping the object, or the Class to instantiate
     */
    public ServiceWrapper( Object target )
    {
        this.target = target;
    }

    /**
     * selects the IService class that wraps published objects; it needs a public constructor
     * taking the Object
     */
    public static void setServiceWrapper( String className ) throws Exception
    {
        // The constructor is looked up here, so a class without a public (Object) constructor
        // fails at this call rather than on each publish.
        wrapperConstructor = ClassLoaders.loadClass( className ).getConstructor( new Class[]{ Object.class } );
    }

    // IServiceFactory

    /**
     * returns a service unchanged and wraps anything else
     */
    public IService newService( Object object ) throws Exception
    {
        if( object instanceof IService )
            return (IService) object;

        // The field is read once into a local, so one call uses a single value even if
        // setServiceWrapper runs concurrently.
        Constructor constructor = wrapperConstructor;
        // An exception thrown by a custom wrapper's constructor comes out wrapped in
        // InvocationTargetException.
        return constructor == null ? new ServiceWrapper( object ) : (IService) constructor.newInstance( new Object[]{ object } );
    }

    // IService, INeedInstantiator

    public IReference getReference()
    {
        // The service is its own reference, so invocations reach the target directly by
        // reflection.
        return this;
    }

    public Context getContext()
    {
        return context;
    }

    public void setContext( Context context )
    {
        // Replacing the context after getWSDL has run does not change the WSDL already built.
        this.context = context;
    }

    public void setInstantiator( IInstantiator instantiator )
    {
        this.instantiator = instantiator;
    }

    /**
     * the WSDL of the service, built once: from the interfaces in context "interface" that the
     * class implements, else from the public methods of the class. The endpoints are the context
     * "endpoint", else the urls the service is published at by the servers of this process.
     */
    public synchronized WSDL getWSDL()
    {
        if( wsdl == null )
        {
            try
            {
                wsdl = newWSDL();
            }
            catch( Exception e )
            {
                // getWSDL declares no checked exceptions, so the failure is rethrown unchecked;
                // wsdl stays null and the next call tries again.
                throw new WrappedException( e );
            }
        }

        return wsdl;
    }

    // IReference

    public Value invoke( Method method, Object[] args, Context context ) throws Throwable
    {
        // The context argument is ignored; every call goes to the same target.
        return Invocation.invoke( getTarget(), method, args );
    }

    public Value invoke( String methodName, Object[] args, Class[] types, Context context ) throws Throwable
    {
        return Invocation.invoke( getTarget(), methodName, args, types );
    }

    public Value invoke( String methodName, String[] args, Context context ) throws Throwable
    {
        return Invocation.invoke( getTarget(), methodName, args );
    }

    public String toString()
    {
        return "ServiceWrapper( " + target + " )";
    }

    /**
     * the wrapped object; a Class is instantiated on first use, through the instantiator if one
     * was set
     */
    private synchronized Object getTarget() throws Throwable
    {
        // Synchronized so that concurrent first calls create only one instance. If instantiation
        // throws, target stays the Class and the next call tries again.
        if( target instanceof Class )
            target = instantiator != null ? instantiator.newInstance() : ( (Class) target ).newInstance();

        return target;
    }

    private WSDL newWSDL() throws Exception
    {
        // Works from the class without instantiating a Class target.
        Class implementation = target instanceof Class ? (Class) target : target.getClass();
        String name = implementation.getName();
        String targetNamespace = WSDL.getTargetNamespace( name, context );
        String description = context.getStringProperty( "description" );

        String endpoint = context.getStringProperty( "endpoint" );
        // An "endpoint" property replaces every registry path as the endpoint.
        String[] paths = endpoint != null ? new String[]{ endpoint } : Registry.getAllPaths( this );
        XURL[] endpoints = new XURL[ paths.length ];
        for( int i = 0; i < paths.length; i++ )
            endpoints[ i ] = new XURL( paths[ i ] );

        Class[] interfaces = new Class[ 0 ];
        for( Enumeration e = context.getProperties( "interface" ); e.hasMoreElements(); )
            interfaces = (Class[]) ArrayUtil.addElement( interfaces, ClassLoaders.loadClass( (String) e.nextElement(), implementation.getClassLoader() ) );

        if( interfaces.length > 0 )
            return WSDLLoader.getWSDL( name, targetNamespace, endpoints, description, context, implementation, interfaces );

        // Methods that Object already has are left out, so only the class's own public methods are
        // described.
        Method[] methods = Reflect.getMethodsNotImplementedBy( implementation.getMethods(), new Class[]{ Object.class } );
        return WSDLLoader.getWSDL( name, targetNamespace, endpoints, description, context, methods );
    }
}
