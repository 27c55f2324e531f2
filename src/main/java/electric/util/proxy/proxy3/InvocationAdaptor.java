/*
 * Lets an IInvocationHandler act as a java.lang.reflect.Proxy handler: each call the proxy
 * receives is passed on with the same proxy, method and arguments, and whatever it throws
 * propagates.
 */
package electric.util.proxy.proxy3;

import electric.util.proxy.IInvocationHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Adapts an IInvocationHandler to java.lang.reflect.InvocationHandler.
 */
public final class InvocationAdaptor implements InvocationHandler
{
   private final IInvocationHandler handler;

   public InvocationAdaptor( IInvocationHandler handler )
   {
      this.handler = handler;
   }

   public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
   {
      return handler.invoke( proxy, method, args );
   }
}
