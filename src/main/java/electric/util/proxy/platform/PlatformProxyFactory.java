package electric.util.proxy.platform;

import electric.util.proxy.IInvocationHandler;
import electric.util.proxy.IProxyFactory;
import electric.util.proxy.proxy3.ProxyFactory;
import electric.util.reflect.Creator;

/**
 * The default proxy factory. It delegates to the factory set by setProxyFactory (config
 * "proxyFactory"), which is the java.lang.reflect.Proxy based proxy3.ProxyFactory unless changed.
 */
public final class PlatformProxyFactory implements IProxyFactory
{
   /**
    * Static, so one setProxyFactory call changes every PlatformProxyFactory, including those made
    * before it.
    */
   private static IProxyFactory factory = new ProxyFactory();

   public PlatformProxyFactory()
   {
   }

   /**
    * Makes an instance of the named IProxyFactory class the one that all platform factories use.
    */
   public static void setProxyFactory( String className ) throws ClassNotFoundException, IllegalAccessException, InstantiationException
   {
      // The field is replaced only if creation and the cast succeed; on an exception the old
      // factory stays.
      factory = (IProxyFactory) Creator.newInstance( className );
   }

   public Object newProxy( ClassLoader loader, Class[] interfaces, IInvocationHandler handler )
   {
      return factory.newProxy( loader, interfaces, handler );
   }
}
