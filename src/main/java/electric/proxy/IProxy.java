package electric.proxy;

import electric.wsdl.WSDL;

import java.lang.reflect.Method;

/**
 * An untyped handle to a bound service: calls by method, or by name with object or string
 * arguments.
 */
public interface IProxy
{
    WSDL getWSDL();

    Object invoke( Method method, Object[] arguments ) throws Throwable;

    Object invoke( String methodName, Object[] arguments ) throws Throwable;

    /**
     * parameterTypes tell apart methods that share the name.
     */
    Object invoke( String methodName, Object[] arguments, Class[] parameterTypes ) throws Throwable;

    Object invoke( String methodName, String[] arguments ) throws Throwable;
}
