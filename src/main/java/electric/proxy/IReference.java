package electric.proxy;

import electric.util.Context;
import electric.util.Value;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;

/**
 * A reference to a service endpoint, local or remote. Each invoke returns the result as a Value;
 * an exception of the service is thrown as it is.
 */
public interface IReference
{
    Value invoke( Method method, Object[] args, Context context ) throws Throwable;

    /**
     * types pick the method among those that share the name.
     */
    Value invoke( String methodName, Object[] args, Class[] types, Context context ) throws Throwable;

    /**
     * each string is converted to the type of the parameter at the same position
     */
    Value invoke( String methodName, String[] args, Context context ) throws Throwable;

    WSDL getWSDL();
}
