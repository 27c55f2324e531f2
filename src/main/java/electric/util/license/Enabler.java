package electric.util.license;

import electric.util.ExceptionUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.util.product.ProductInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activates various features of the product.  The feature's class must provide a method
 * with the following signature.
 * <p>
 * public static void enable()
 */

public final class Enabler
{
	private static final long ERROR_EVENT = Log.getCode( "ERROR" );
	
	/**
	 * Set only after a successful validation, so later features skip the codec; a failure is not
	 * remembered, so each call validates again.
	 */
	private static boolean validated = false;


	public static void enableFeature( String feature, ProductInfo productInfo )
	{
		// Without a product config, no feature is enabled.
		if ( Product.getProductConfig() == null )
			return;

		if ( !validated )
		{
            try
            {
			    new Codec().validate( productInfo );
			    validated = true;
            }
            catch ( Throwable t )
            {
                if ( Log.isLogging( ERROR_EVENT ) )
			        Log.log( ERROR_EVENT, "invalid or expired activation information. " + feature + " is disabled" );

                return;
            }
		}			

		try
		{
			// A missing feature class is silently skipped.
			Method method = ClassLoaders.loadClass( feature ).getMethod( "enable", new Class[] {} );
			method.invoke( null, new Object[] {} );
		}
		catch ( ClassNotFoundException e )
		{} 	
		catch ( NoClassDefFoundError e )
		{} 	
		catch ( Throwable t )
		{
			// Unwraps the failure thrown inside enable() so the log shows its real cause.
			if ( t instanceof InvocationTargetException )
				t = ((InvocationTargetException)t).getTargetException();
				
			if ( Log.isLogging( ERROR_EVENT ) )
				Log.log( ERROR_EVENT, feature + " feature cannot be enabled due to exception", t );
		}
	}


	/**
	  Tests whether a call to this method is being made through Enabler rather than directly from a command.

	  @returns true if Enabler is on the call stack and not below electric.util.command.Command. false, otherwise.
	 */

	public static boolean enable()
	{
		if ( Product.getProductConfig() == null )
			return false;

		int selfPos = ExceptionUtil.getStackTracePos( "electric.util.license.Enabler" );
		int commandPos = ExceptionUtil.getStackTracePos( "electric.util.command.Command" );

		// -1 means the class is not on the stack; when both classes are present, Enabler must have
		// the lower position.
		if ( selfPos != -1 )
		{
			if ( commandPos != -1 )
				return selfPos < commandPos;
			else
				return true;
		}
		else
			return false;
	}
}
