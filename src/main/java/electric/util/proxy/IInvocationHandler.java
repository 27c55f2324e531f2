package electric.util.proxy;

import java.lang.reflect.Method;

/**
 * Receives the calls made on a dynamic proxy.
 */
public interface IInvocationHandler
{
   /**
    * args holds the arguments of the call; the value returned becomes the call's result.
    */
   Object invoke( Object proxy, Method m, Object[] args ) throws Throwable;
}
