/*
 * Creates ServiceImpl objects for the JAX-RPC factory calls, with or without a WSDL location.
 * loadService with a service interface always fails, while loadService with a URL and a qualified
 * name falls through to createService; neither loadService form reads its properties.
 */
package electric.jaxrpc;

import java.net.URL;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

/**
* <code>ServiceFactoryImpl</code>
*
*/
public final class ServiceFactoryImpl extends ServiceFactory
{
  /* (non-Javadoc)
   * @see javax.xml.rpc.ServiceFactory#createService(javax.xml.namespace.QName)
   */
  public Service createService( QName qname ) throws ServiceException
  {
    return new ServiceImpl( qname );
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.ServiceFactory#createService(java.net.URL, javax.xml.namespace.QName)
   */
  public Service createService( URL url, QName qname ) throws ServiceException
  {
    return new ServiceImpl( url, qname );
  }

  public Service loadService( Class serviceInterface ) throws ServiceException
  {
    // Generated service interfaces need generated implementations, which this platform does not make.
    throw new ServiceException( "generated service interfaces are not supported: " + serviceInterface.getName() );
  }

  public Service loadService( URL url, Class serviceInterface, Properties properties ) throws ServiceException
  {
    // The URL and properties are dropped, so this always throws the same ServiceException as the
    // one-argument form.
    return loadService( serviceInterface );
  }

  public Service loadService( URL url, QName qname, Properties properties ) throws ServiceException
  {
    return createService( url, qname );
  }
}
