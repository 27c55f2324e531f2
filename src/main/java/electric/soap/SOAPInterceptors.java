package electric.soap;

import electric.util.Context;
import electric.util.WrappedException;
import electric.util.classloader.ClassLoaders;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Calls the interceptors registered under a key such as "outboundSoapRequestInterceptor": first
 * those of the given context, then those of the application context. A value is an
 * ISOAPInterceptor or the name of an interceptor class with a public no-arg constructor (as copied
 * from the configuration); named classes are made once.
 */
public final class SOAPInterceptors
{
    /**
     * Keyed by the name as configured, untrimmed, while loading uses the trimmed name.
     */
    private static final Hashtable named = new Hashtable();

    public static void callInterceptors( Context context, String key, SOAPMessage message, Context scratch )
    {
        // The application context is skipped here when passed in, so its interceptors run only
        // once.
        if ( context != null && context != Context.application() )
            call( context, key, message, scratch );

        call( Context.application(), key, message, scratch );
    }

    private static void call( Context context, String key, SOAPMessage message, Context scratch )
    {
        for ( Enumeration values = context.getProperties( key ); values.hasMoreElements(); )
        {
            Object interceptor = values.nextElement();

            // A value that is neither a class name nor an ISOAPInterceptor fails with a
            // ClassCastException.
            if ( interceptor instanceof String )
                interceptor = getNamed( (String)interceptor );

            ((ISOAPInterceptor)interceptor).intercept( message, scratch );
        }
    }

    /**
     * Synchronized so concurrent first use of a name makes a single instance.
     */
    private static synchronized Object getNamed( String className )
    {
        Object interceptor = named.get( className );

        if ( interceptor == null )
        {
            try
            {
                interceptor = ClassLoaders.loadClass( className.trim() ).newInstance();
            }
            catch ( Exception e )
            {
                // A class that cannot be loaded or made aborts the interceptor chain with an
                // unchecked exception.
                throw new WrappedException( e );
            }

            named.put( className, interceptor );
        }

        return interceptor;
    }
}
