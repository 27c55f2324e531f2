package electric.util.proxy.proxy3;

import electric.util.ArrayUtil;
import electric.util.classloader.AggregatingClassLoader;
import electric.util.proxy.IInvocationHandler;
import electric.util.proxy.IProxyFactory;

import java.lang.reflect.Proxy;

/**
 * ProxyFactory uses the java.lang.reflect.Proxy class to dynamically create
 * proxies
 *
 */

public
final class ProxyFactory implements IProxyFactory {

	/**
	 * Returns a new proxy that implements the given interfaces. All calls made
	 * to the proxy will be directed to the handler's invoke method.
	 *
	 * <p>
	 * The proxy will combine the context class loader and all distinct class
	 * loaders declared by the interfaces to form a new class loader to load the
	 * generated proxy; if this generates a security exception, a
	 * RuntimeException is thrown.
	 */
	public Object newProxy(ClassLoader context, Class[] interfaces, IInvocationHandler handler) {
		ClassLoader loader = context;
		ClassLoader[] loaders = new ClassLoader[0];
		for (int i = 0; i < interfaces.length; i++) {
			ClassLoader itfLoader = interfaces[i].getClassLoader();
			// Bootstrap interfaces (null loader) and ones that share the context loader need
			// nothing extra; each other distinct loader is collected once.
			if (itfLoader != null && !itfLoader.equals(loader)) {
				if (!ArrayUtil.contains(itfLoader, loaders)) {
					loaders = (ClassLoader[]) ArrayUtil.addElement(loaders, itfLoader);
				}
			}
		}
		
		// With no extra loaders the context loader is used as is, and no new loader is created.
		if (loaders.length != 0) {
			try {
				loader = new AggregatingClassLoader(context, loaders);
			} catch (SecurityException sx) {
				throw new RuntimeException("unable to create class loader. check security permissions");
			}
		}

		// Every interface must be visible through the chosen loader or proxy creation fails.
		return Proxy.newProxyInstance(loader, interfaces, new InvocationAdaptor(handler));
	}

}
