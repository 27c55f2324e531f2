/*
 * Represents a JAX-RPC service, optionally backed by a WSDL document. The URL constructor loads
 * the WSDL at once and finds the named service in it; getWSDLDocumentLocation then tells each
 * CallImpl which invocation mode to use. Ports are dynamic proxies around a StubImpl over a
 * reference that getReference builds from the WSDL location on first use and then reuses. Calls
 * are new CallImpl objects bound to this service, and port names passed in are not used.
 */
package electric.jaxrpc;

import electric.proxy.IReference;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.wsdl.Port;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.io.schema.SchemaException;

import java.net.URL;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

/**
* <code>ServiceImpl</code>
*
*/
public final class ServiceImpl implements Service
{
  private URL wsdlDocumentLocation;
  private WSDL wsdl;
  private electric.wsdl.Service service;
  private QName serviceName;
  /**
   * Cached by getReference and shared by every port and WSDL-mode call of this service.
   */
  private IReference reference;
  
  /**
   * With no WSDL location, wsdl and service stay null, so getPorts fails and calls must have their
   * operation built by hand.
   */
  public ServiceImpl( QName serviceName ) throws ServiceException
  {
    this.serviceName = serviceName;
  }

  /**
   * @param wsdlDocumentLocation
   * @param serviceName
   */
  public ServiceImpl( URL wsdlDocumentLocation, QName serviceName ) throws ServiceException
  {
    this.wsdlDocumentLocation = wsdlDocumentLocation;
    this.serviceName = serviceName;

    // Any loading or lookup failure becomes a ServiceException with the same message and cause.
    try {
      wsdl = WSDLLoader.getWSDL( wsdlDocumentLocation.toString() );
      service = getService();
    } catch (Exception e) {
      throw new ServiceException( e.getMessage(), e );
    }
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Service#getServiceName()
   */
  public QName getServiceName()
  {
    return serviceName;
  }

  private electric.wsdl.Service getService() throws SchemaException {
      // With no namespace the key is the local name alone, otherwise namespace, colon and local
      // name; namespace urn:x with local name S gives the key urn:x:S.
      if ( serviceName == null )
          return null;
      if (serviceName.getNamespaceURI().length() == 0)
          return wsdl.getService( serviceName.getLocalPart() );
      else
          return wsdl.getService( serviceName.getNamespaceURI() + ":" + serviceName.getLocalPart() );
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Service#getWSDLDocumentLocation()
   */
  public URL getWSDLDocumentLocation()
  {
    return wsdlDocumentLocation;
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Service#getPort(java.lang.Class)
   */
  public Remote getPort( Class serviceDefInterface ) throws ServiceException
  {
    Class[] classes;

    // The proxy must implement Remote for the cast below to hold. If the interface does not extend
    // it, Remote is added as a second interface; Stub is added so that _setProperty reaches the
    // StubImpl.
    if( Remote.class.isAssignableFrom( serviceDefInterface ) )
      classes = new Class[]{ serviceDefInterface, Stub.class };
    else
      classes = new Class[]{ serviceDefInterface, Remote.class, Stub.class };
      
    return (Remote)Registry.newProxy( new StubImpl( getReference() ), classes );
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Service#getPort(javax.xml.namespace.QName, java.lang.Class)
   */
  public Remote getPort( QName portName, Class serviceDefInterface ) throws ServiceException
  {
    // The port name is not used; the port depends on the interface alone.
    return getPort( serviceDefInterface );
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Service#getPorts()
   */
  public Iterator getPorts() throws ServiceException
  {
    // Port names are qualified with the WSDL's target namespace, not with the service name's
    // namespace.
    if ( wsdl == null )
      throw new ServiceException( "cannot access port info without WSDL URL" );

    Port[] ports = service.getPorts();
    ArrayList list = new ArrayList();
    for ( int i = 0; i < ports.length; i++ )
      list.add( new QName( wsdl.getTargetNamespace(), ports[i].getName() ) );
    return list.iterator();
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Service#createCall()
   */
  public Call createCall() throws ServiceException
  {
    return new CallImpl( this );
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Service#createCall(javax.xml.namespace.QName)
   */
  public Call createCall( QName portName ) throws ServiceException
  {
    return new CallImpl( this );
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Service#createCall(javax.xml.namespace.QName, javax.xml.namespace.QName)
   */
  public Call createCall( QName portName, QName operationName ) throws ServiceException
  {
    CallImpl call = new CallImpl( this );
    // The name is applied at once, so the call already holds an RPC operation with this name and
    // namespace.
    call.setOperationName( operationName );
    return call;
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Service#createCall(javax.xml.namespace.QName, java.lang.String)
   */
  public Call createCall( QName portName, String operationName ) throws ServiceException
  {
    CallImpl call = new CallImpl( this );
    // A plain string becomes a QName with an empty namespace.
    call.setOperationName( new QName( operationName ) );
    return call;
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Service#getCalls(javax.xml.namespace.QName)
   */
  public Call[] getCalls( QName portName ) throws ServiceException
  {
    return null;
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Service#getHandlerRegistry()
   */
  public HandlerRegistry getHandlerRegistry()
  {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Service#getTypeMappingRegistry()
   */
  public TypeMappingRegistry getTypeMappingRegistry()
  {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Synchronized, so concurrent first callers share one reference. A WSDL location is needed; its
   * text goes to the registry with no interface classes and a fresh context.
   */
  synchronized IReference getReference() throws ServiceException
  { 
    if( reference != null ) return reference;
    String wsdlURL = wsdlDocumentLocation.toString();
    Class[] classes = null;
    Context context = new Context();
    
    try 
    { 
      reference = Registry.getReference( wsdlURL, classes, context );
      return reference;
    } 
    catch( RegistryException exception )
    { 
      // Registry failures are rethrown as ServiceException.
      throw new ServiceException(  exception );
    }
  }
}
