/*
 * Dispatches calls made on a Web service proxy. invoke answers java.lang.Object methods locally
 * using the proxy's identity, serves IContextHolder methods from the context field, and forwards
 * every other method to the IReference together with that context, unwrapping the result with
 * getObject. Failures pass through getCompatibleException, so callers see runtime exceptions,
 * types the called method declares, or a WrappedException. The Method objects it compares against
 * are looked up once when the class loads.
 */
package electric.proxy.handler;

import electric.proxy.IProxy;
import electric.proxy.IReference;
import electric.util.Context;
import electric.util.IContextHolder;
import electric.util.WrappedException;
import electric.util.log.Log;
import electric.util.proxy.IInvocationHandler;
import electric.util.reflect.Reflect;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;

/**
 * Proxy is an invocation handler used to dispatch proxy methods for Web
 * services.
 */
public class Proxy implements IInvocationHandler, IProxy, IContextHolder
{ 
	private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );	
	
	static
	{
		initializeSpecialMethods();
	}

	/**
	 * These fields must stay without initializers: one placed here would run after the static
	 * block above and overwrite the looked-up Method, sending that call to the unknown-method
	 * exception.
	 */
	private static Method hashCode;
	private static Method equals;
	private static Method toString;
	private static Method getContext;
	private static Method setContext;
	protected IReference reference;
	protected Context context;
	
	/**
	 * Leaves reference and context null until setReference and setContext are called; invoke
	 * forwards to reference.
	 */
	public Proxy()
	{
	}

	/**
	 * creates a Proxy for the given IReference.
	 */
	public Proxy( IReference reference )
	{
		// A fresh Context is created so each proxy built this way has its own.
		this( reference, new Context() );
	}
	
	/**
	 * creates a Proxy for the given IReference and Context.
	 */
	public Proxy( IReference reference, Context context )
	{
		this.reference = reference;
		this.context = context;
	}
	
	/**
	 * returns the IReference for this proxy.
	 */
	public IReference getReference()
	{
		return reference;
	}
	
	/**
	 * sets the IReference for this proxy.
	 */
	public void setReference( IReference reference )
	{
		this.reference = reference;
	}
	
	/* (non-Javadoc)
	 * @see electric.util.proxy.IInvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
	 */
	@Override
    public Object invoke( Object p, Method method, Object[] args )
		throws Throwable
	{
		// be sure to throw a compatible exception
		try
		{
			// Calls to hashCode, equals or toString arrive with Object as their declaring class,
			// so they are handled here without a remote call.
			if ( method.getDeclaringClass() == Object.class )
				return invokeObjectMethod( p, method, args );
			
			// Uses the Class cached in contextHolderClass, loading it only while that field is
			// null.
			if ( method.getDeclaringClass() == ( contextHolderClass == null ? contextHolderClass = loadClass( "electric.util.IContextHolder" ) : contextHolderClass ) )
				return invokeContextHolderMethod( p, method, args );
			
			// Only Exceptions are caught below; Errors thrown by the reference propagate
			// unchanged.
			return reference.invoke( method, args, context ).getObject();
		}
		catch ( Exception e )
		{
			throw getCompatibleException( method, e );
		}
	}
	
	private Object invokeObjectMethod( Object p, Method method, Object[] args )
		throws Exception
	{
		if ( method.equals( hashCode ) )
			return new Integer( System.identityHashCode( p ) );

		if ( method.equals( equals ) )
			return p == args[ 0 ] ? Boolean.TRUE : Boolean.FALSE;
			
		if ( method.equals( toString ) )
			return p.getClass().getName() + '@' + Integer.toHexString( p.hashCode() );
		
		throw new Exception( "unknown method " + method );
	}

	private Object invokeContextHolderMethod( Object p, Method method, Object[] args )
		throws Exception
	{
		if ( method.equals( getContext ) )
			return getContext();
		
		if ( method.equals( setContext ) )
		{
			// The new context replaces the field, so later forwarded calls pass it to the
			// reference.
			setContext( (Context)args[ 0 ] );
			return null;
		}

		throw new Exception( "unknown method " + method );
	}

	
	private Throwable getCompatibleException( Method method, Exception e )
	{
		if ( Log.isLogging( EXCEPTION_EVENT ) )
			Log.log( EXCEPTION_EVENT, e );

		// always allow runtime exceptions
		if ( e instanceof RuntimeException )
			return e;
		
		// A checked exception is returned as is when the method declares its type or a supertype;
		// for example a FileNotFoundException passes for a method declaring IOException, while an
		// unknown-method Exception from the helpers above is wrapped unless the method declares
		// Exception.
		Class[] exceptionTypes = method.getExceptionTypes();
		for ( int i = 0; i < exceptionTypes.length; i++ )
		{
			if ( exceptionTypes[ i ].isInstance( e ) )
				return e;
		}
		
		return new WrappedException( e );
	}
	
	/**
	 * @see electric.proxy.IProxy#getWSDL()
	 */
	@Override
    public WSDL getWSDL()
	{
		return reference.getWSDL();
	}
	
	/**
	 * @see electric.proxy.IProxy#invoke(java.lang.reflect.Method, java.lang.Object[])
	 */
	@Override
    public Object invoke( Method method, Object[] arguments )
		throws Throwable
	{
		return reference.invoke( method, arguments, context ).getObject();
	}	
	
	/**
	 * @see electric.proxy.IProxy#invoke(java.lang.String, java.lang.Object[])
	 */
	@Override
    public Object invoke( String methodName, Object[] arguments )
		throws Throwable
	{
		Class[] parameterTypes = Reflect.getClasses( arguments );
		return reference.invoke( methodName, arguments, parameterTypes, context ).getObject();
	}
	
	/**
	 * @see electric.proxy.IProxy#invoke(java.lang.String, java.lang.Object[], java.lang.Class[])
	 */
	@Override
    public Object invoke( String methodName, Object[] arguments, Class[] parameterTypes )
		throws Throwable
	{
		return reference.invoke( methodName, arguments, parameterTypes, context ).getObject();
	}	
	
	/**
	 * @see electric.proxy.IProxy#invoke(java.lang.String, java.lang.String[])
	 */
	@Override
    public Object invoke( String methodName, String[] arguments )
		throws Throwable
	{
		return reference.invoke( methodName, arguments, context ).getObject();
	}
	
	/**
	 * gets the context for this proxy.
	 */
	@Override
    public Context getContext()
	{
		return context;
	}

	/**
	 * set the context for this proxy.
	 */
	@Override
    public void setContext( Context context )
	{
		this.context = context;
	}
	
	/**
	 * looks up the java.lang.Object and IContextHolder methods handled locally
	 */
	private static void initializeSpecialMethods()
	{
		try
		{
			// A null parameter-type array selects the no-argument overloads.
			hashCode = Object.class.getMethod( "hashCode", null );
			equals = Object.class.getMethod( "equals", Object.class );
			toString = Object.class.getMethod( "toString", null );
			
			getContext = ( contextHolderClass == null ? contextHolderClass = loadClass( "electric.util.IContextHolder" ) : contextHolderClass ).getMethod( "getContext", null );
			setContext = ( contextHolderClass == null ? contextHolderClass = loadClass( "electric.util.IContextHolder" ) : contextHolderClass ).getMethod( "setContext", contextClass == null ? contextClass = loadClass( "electric.util.Context" ) : contextClass );
		}
		catch ( NoSuchMethodException nme )
		{
			// If a lookup fails, that field and those after it stay null, and method.equals(null)
			// is false, so such calls end in the unknown-method exception.
			if ( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, nme );
		}
	}
	
	static Class contextHolderClass;
	static Class contextClass;
	
	static Class loadClass( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch ( ClassNotFoundException e )
		{
			// Rethrown as an Error, a missing class escapes the Exception catches in invoke and in
			// the static block.
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
