/*
 * Builds and sends a SOAP RPC request for a ServiceImpl, in one of two modes chosen on each
 * invoke. When the service has a WSDL location, the operation is found on the service's reference
 * by name and argument classes. Otherwise it is assembled by hand from setOperationName,
 * addParameter and setReturnType and sent over HTTP to the address from setTargetEndpointAddress.
 * Both modes keep the built argument array in args, which getOutputParams and getOutputValues
 * read, so those belong after an invoke. Properties live in one Context that is passed to every
 * invocation.
 */
package electric.jaxrpc;

import electric.soap.SOAPReference;
import electric.soap.http.SOAPHTTPReference;
import electric.soap.rpc.In;
import electric.soap.rpc.InOut;
import electric.soap.rpc.Out;
import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.soap.wsdl.SOAPMessageDecl;
import electric.soap.wsdl.SOAPOperation;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.XURL;
import electric.util.product.Product;
import electric.util.reflect.Reflect;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;

/**
* <code>CallImpl</code>
*
*/
public final class CallImpl implements Call
{
  /**
   * Runs Product.startup once, when the class is loaded and before any CallImpl exists.
   */
  static
  { Product.startup();
  }

  private ServiceImpl service;
  private QName portTypeName;
  private Namespaces namespaces;
  /**
   * Null until initOperation or a WSDL-mode invoke sets it; each WSDL-mode invoke overwrites it
   * with the operation found on the reference.
   */
  private SOAPOperation operation;
  private Context context = new Context();
  /**
   * Arguments of the latest invoke, one slot per operation parameter in the same order; the output
   * getters index it in step with operation.parameters.
   */
  private Object[] args;
  private XURL endpoint;
  
  public CallImpl( ServiceImpl service )
  {
    this.service = service;
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#getProperty(java.lang.String)
   */
  public Object getProperty( String name )
  {
    // Reads and writes both go through getTranslatedName, so a value set under
    // Call.USERNAME_PROPERTY is found again under the context key authUser, and the reverse.
    return context.getProperty( getTranslatedName( name ) );
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#getPropertyNames()
   */
  public Iterator getPropertyNames()
  {
    ArrayList list = new ArrayList();
    
    // Each stored key is mapped back to its standard property name before being returned.
    for( Enumeration keys=context.getPropertyNames(); keys.hasMoreElements(); ) 
      list.add( getStandardName( (String)keys.nextElement() ) );
      
    return list.iterator();
  }

  public void removeProperty( String name )
  { 
    context.removeProperty( getTranslatedName( name ) );
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#setProperty(java.lang.String, java.lang.Object)
   */
  public void setProperty( String name, Object value )
  {
    context.setProperty( getTranslatedName( name ), value );
  }
  
  private String getTranslatedName( String name ) throws JAXRPCException
  { 
    // Only the user name and password become other keys (authUser, authPassword); every other
    // name, standard or not, is stored as given.
    if( name.equals( Call.USERNAME_PROPERTY ) )
      return "authUser";
    else if( name.equals( Call.PASSWORD_PROPERTY ) )
      return "authPassword";
    else if( name.equals( Call.SESSION_MAINTAIN_PROPERTY ) )
      return Call.SESSION_MAINTAIN_PROPERTY;
    else if( name.equals( Call.OPERATION_STYLE_PROPERTY ) )
      return Call.OPERATION_STYLE_PROPERTY;
    else if( name.equals( Call.SOAPACTION_USE_PROPERTY ) )
      return Call.SOAPACTION_USE_PROPERTY;
    else if( name.equals( Call.SOAPACTION_URI_PROPERTY ) )
      return Call.SOAPACTION_URI_PROPERTY;
    else if( name.equals( Call.ENCODINGSTYLE_URI_PROPERTY ) )
      return Call.ENCODINGSTYLE_URI_PROPERTY;
    else
      return name;
  }

  /**
   * Maps a context key back to the standard property name it was translated from.
   */
  private String getStandardName( String name )
  {
    // For example, the key authPassword comes back as Call.PASSWORD_PROPERTY.
    if( name.equals( "authUser" ) )
      return Call.USERNAME_PROPERTY;
    else if( name.equals( "authPassword" ) )
      return Call.PASSWORD_PROPERTY;
    else
      return name;
  }
  
  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#getPortTypeName()
   */
  public QName getPortTypeName()
  {
    return portTypeName;
  }

  /**
   * 
   * @param name
   */
  public void setPortTypeName( QName name )
  {
    portTypeName = name;
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#getTargetEndpointAddress()
   */
  public String getTargetEndpointAddress()
  {
    return endpoint.toString();
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#setTargetEndpointAddress(java.lang.String)
   */
  public void setTargetEndpointAddress( String address )
  {
    // A malformed address becomes an IllegalArgumentException carrying the parse error's text, and
    // the earlier endpoint is kept.
    try 
    { endpoint = new XURL( address );
    } 
    catch( MalformedURLException exception )
    { throw new IllegalArgumentException( exception.toString() );
    }
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#getOperationName()
   */
  public QName getOperationName()
  {
    return new QName( operation.input.namespace, operation.requestName );
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#setOperationName(javax.xml.namespace.QName)
   */
  public void setOperationName( QName operationName )
  {
    // Creates the default operation if there is none; a later call replaces both message
    // declarations and the request name but keeps parameters and return value already added.
    initOperation();
    operation.input = new SOAPMessageDecl( operationName.getNamespaceURI(), false );
    operation.output = new SOAPMessageDecl( operationName.getNamespaceURI(), false );
    operation.requestName = operationName.getLocalPart();
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#isParameterAndReturnSpecRequired(javax.xml.namespace.QName)
   */
  public boolean isParameterAndReturnSpecRequired( QName operationName )
  {
    // operationName is not consulted: a parameter and return spec is needed exactly when the
    // service has no WSDL location, because only then is the operation built by hand.
    return service.getWSDLDocumentLocation() == null;
  }

  /**
   * @param parameterName
   * @param xmlType
   * @param mode
   */
  public void addParameter( String parameterName, QName xmlType, ParameterMode mode )
  {
    initOperation();
    
    Type type = getType( xmlType );
    
    SchemaElement element = new SchemaElement( parameterName, type );
    
    // IN and INOUT take the incremented input count as their position, and OUT only raises the
    // output count; any other mode, null included, is treated as INOUT. With counts at zero,
    // adding IN a, OUT b, INOUT c gives a position 1, c position 2, and both counts end at 2.
    if( mode == ParameterMode.IN )
    { operation.inArgCount++;
      addParameter( new In( element, operation.inArgCount, false ) );
    }
    else
    if( mode == ParameterMode.OUT )
    { operation.outArgCount++;
      addParameter( new Out( element, false ) );
    }
    else
    { operation.inArgCount++;
      operation.outArgCount++;
      addParameter( new InOut( element, operation.inArgCount, false ) );
    }
  }

  private void addParameter( Parameter parameter )
  {
    // Appends, so parameters keep the order of the addParameter calls, which is the order args is
    // filled on invoke.
    operation.parameters = (Parameter[])ArrayUtil.addElement( operation.parameters, parameter );
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#addParameter(java.lang.String, javax.xml.namespace.QName, java.lang.Class, javax.xml.rpc.ParameterMode)
   */
  public void addParameter( String parameterName, QName xmlType, Class javaType, ParameterMode mode )
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported; always returns null.
   * @param parameterName
   */
  public QName getParameterTypeByName( String parameterName )
  {
    return null;
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#removeAllParameters()
   */
  public void removeAllParameters()
  {
    operation.removeParameters();
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#getReturnType()
   */
  public QName getReturnType()
  {
    // A SchemaException while resolving the return type is reported as a null return type, not
    // thrown.
    try 
    { Type type = operation.returnValue.getType();
      return new QName( type.getNamespace(), type.getName() );
    } 
    catch( SchemaException exception )
    { return null;
    }
  }

  public void setReturnType( QName xmlType )
  {
    initOperation();
    
    Type type = getType( xmlType );

    // The response element is always named Result, whatever the operation is called, and any
    // earlier return value is replaced.
    operation.responseName = "Result";
    
    SchemaElement element = new SchemaElement( operation.responseName, type );
    
    operation.returnValue = new Return( element, false );    
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#setReturnType(javax.xml.namespace.QName, java.lang.Class)
   */
  public void setReturnType( QName xmlType, Class javaType )
  {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#invoke(java.lang.Object[])
   */
  public Object invoke( Object[] params ) throws RemoteException
  {
    return invoke( null, params );
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#invoke(javax.xml.namespace.QName, java.lang.Object[])
   */
  public Object invoke( QName operationName, Object[] params ) throws RemoteException
  {
    // The mode comes from the service, not from this call; in WSDL mode the hand-built operation
    // supplies only the request name when none is given.
    if( service.getWSDLDocumentLocation() != null )
      return invokeWithWSDL( operationName, params );
    else
      return invokeWithoutWSDL( operationName, params );
  }
  
  private Object invokeWithWSDL( QName operationName, Object[] params ) throws RemoteException
  {
    Object object = null;
    SOAPReference reference;
    
    // Failure to obtain the reference surfaces as the unchecked JAXRPCException, not as
    // RemoteException.
    try
    { reference = (SOAPReference)service.getReference();
    } 
    catch( Exception exception )
    { throw new JAXRPCException( exception );
    } 

    // The local name (or, when null, the name set by setOperationName) together with the runtime
    // classes of params selects the operation from the WSDL reference. The result replaces any
    // operation built by setOperationName or addParameter.
    String name = operationName != null ? operationName.getLocalPart() : operation.requestName;
    
    Class[] classes = Reflect.getClasses( params );

    // A RemoteException passes through unchanged; any other Throwable, errors included, is wrapped
    // in a RemoteException carrying its text as the message.
    try 
    { operation = (SOAPOperation)reference.getOperations().getOperation( name, classes, false );     

      Parameter[] parameters = operation.parameters;
      
      // Each parameter's valueOf picks its value from params, so args follows the operation's
      // parameter order rather than the caller's array.
      args = new Object[ parameters.length ];
  
      for( int i=0; i<parameters.length; i++ )
        args[ i ] = parameters[ i ].valueOf( params );

      object = reference.invoke( operation, args, context ).getObject();

      return object;
    } 
    catch( RemoteException exception )
    { throw exception;
    } 
    catch( Throwable exception )
    { throw new RemoteException( exception.toString(), exception );
    }
  }

  private Object invokeWithoutWSDL( QName operationName, Object[] params ) throws RemoteException
  {
    // A given name resets the hand-built operation's declarations first. Then the SOAPAction is
    // set from context only when the use property is Boolean.TRUE, defaulting to a quoted empty
    // string, and the style value document sets rpc to false.
    if( operationName != null ) setOperationName( operationName );

    // soapaction
    
    try 
    { if( Boolean.TRUE.equals( context.getProperty( Call.SOAPACTION_USE_PROPERTY ) ) )
      { operation.soapAction = context.getStringProperty( Call.SOAPACTION_URI_PROPERTY, "\"\"" );
      }
  
      // document-style?
      if( "document".equals( context.getProperty( Call.OPERATION_STYLE_PROPERTY ) ) ) operation.rpc = false;
  
      Parameter[] parameters = operation.parameters;
      
      args = new Object[ parameters.length ];
  
      for( int i=0; i<parameters.length; i++ )
        args[ i ] = parameters[ i ].valueOf( params );

      // A new HTTP reference to endpoint is made for each call, so the endpoint must be set before
      // invoking without WSDL.
      return new SOAPHTTPReference( endpoint ).invoke( operation, args, context ).getObject();
    } 
    catch( RemoteException exception )
    { throw exception;
    } 
    catch( Throwable exception )
    { throw new RemoteException( exception.toString(), exception );
    }
  }


  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#invokeOneWay(java.lang.Object[])
   */
  public void invokeOneWay( Object[] paramValues )
  {
    // one-way invocation is not implemented
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#getOutputParams()
   */
  public Map getOutputParams()
  {
    Map map = new HashMap();
    
    Parameter[] parameters = operation.parameters;
   
    // Only parameters that are Out instances are reported, keyed by their namespace and name;
    // args[i] lines up with parameters[i] because both come from the latest invoke's operation.
    for( int i=0; i<parameters.length; i++ )
      if( parameters[ i ] instanceof Out )
        map.put( new QName( parameters[ i ].getNamespace(), parameters[ i ].getName() ),
                 parameters[ i ].getRawObject( args[ i ] ) );
        
    return map;
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Call#getOutputValues()
   */
  public List getOutputValues()
  {
    ArrayList list = new ArrayList();
    
    Parameter[] parameters = operation.parameters;
   
    // Same selection as getOutputParams, kept in parameter order and without names.
    for( int i=0; i<parameters.length; i++ )
      if( parameters[ i ] instanceof Out )
        list.add(  parameters[ i ].getRawObject( args[ i ] ) );
        
    return list;    
  }
  
  /**
   * Creates the default RPC operation at most once, with no parameters and the call's namespaces;
   * an existing operation, including one found by a WSDL invoke, is left as it is.
   */
  private synchronized void initOperation()
  {
    if( operation != null ) return;

    operation = new SOAPOperation();
    operation.parameters = new Parameter[ 0 ];
    operation.style = "rpc";   
    operation.rpc = true;
    operation.namespaces = getNamespaces();
  }

  private synchronized Namespaces getNamespaces()
  {
    if( namespaces != null ) return namespaces;
    
    // Built lazily around the XML Schema namespace and reused for every type lookup and for the
    // operation.
    namespaces = new Namespaces( "http://www.w3.org/2001/XMLSchema" );

    return namespaces;
  }

  /**
   * Any lookup failure, an unknown type or a null QName included, becomes an unchecked
   * JAXRPCException.
   */
  private Type getType( QName xmlType ) throws JAXRPCException
  {
    try 
    { return getNamespaces().getTypeWithName( xmlType.getNamespaceURI(), xmlType.getLocalPart() );
    } 
    catch( Exception exception )
    { throw new JAXRPCException( exception );
    }
  }
}
