package electric.util.proxy;

/**
 * Makes dynamic proxies that implement a set of interfaces and pass every call to a handler.
 */
public interface IProxyFactory
{
   /**
    * Returns a proxy that implements every given interface and passes each call to handler.
    */
   Object newProxy( ClassLoader loader, Class[] interfaces, IInvocationHandler handler );
}
