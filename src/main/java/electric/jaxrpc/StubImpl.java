package electric.jaxrpc;

import electric.proxy.IReference;
import electric.proxy.handler.Proxy;
import electric.soap.http.SOAPHTTPReference;
import electric.util.XURL;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.Stub;

/**
* <code>StubImpl</code>
*
*/
public final class StubImpl extends Proxy implements Stub
{
  /**
   * @param reference
   */
  public StubImpl( IReference reference )
  {
    super( reference );
  }

  /**
   * The Stub methods of the port are answered by this stub; the others go to the service.
   */
  public Object invoke( Object p, Method method, Object[] args ) throws Throwable
  {
    if( method.getDeclaringClass() == Stub.class )
      return method.invoke( this, args );

    return super.invoke( p, method, args );
  }
  
  /* (non-Javadoc)
   * @see javax.xml.rpc.Stub#_getProperty(java.lang.String)
   */
  public Object _getProperty( String name )
  {
    return context.getProperty( getTranslatedName( name ) );
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Stub#_setProperty(java.lang.String, java.lang.Object)
   */
  public void _setProperty( String name, Object value )
  {
    context.setProperty( getTranslatedName( name ), value );

    // a new endpoint address gets a reference of its own, as binding with one does
    if( name.equals( Stub.ENDPOINT_ADDRESS_PROPERTY ) )
    {
      try
      {
        reference = new SOAPHTTPReference( reference.getWSDL(), new XURL( (String) value ) );
      }
      catch( MalformedURLException e )
      {
        throw new JAXRPCException( e );
      }
    }
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.Stub#_getPropertyNames()
   */
  public Iterator _getPropertyNames()
  {
    ArrayList list = new ArrayList();
    
    // Each stored key is mapped back to its standard property name before being returned.
    for( Enumeration keys=context.getPropertyNames(); keys.hasMoreElements(); ) 
      list.add( getStandardName( (String)keys.nextElement() ) );
      
    return list.iterator();
  }

  /**
   * The endpoint address maps to "endpoint", the credentials to "authUser" and "authPassword", and
   * the session flag to a fixed context key. Other names pass through unchanged.
   */
  private String getTranslatedName( String name ) throws JAXRPCException
  { 
    if( name.equals( Stub.ENDPOINT_ADDRESS_PROPERTY ) )
      return "endpoint";
    else if( name.equals( Stub.PASSWORD_PROPERTY ) )
      return "authPassword";
    else if( name.equals( Stub.SESSION_MAINTAIN_PROPERTY ) )
      return "<sessionMaintainProperty>";
    else if( name.equals( Stub.USERNAME_PROPERTY ) )
      return "authUser";
    else      
      return name;
  }

  /**
   * Maps a context key back to the standard property name it was translated from.
   */
  private String getStandardName( String name )
  {
    if( name.equals( "endpoint" ) )
      return Stub.ENDPOINT_ADDRESS_PROPERTY;
    else if( name.equals( "authPassword" ) )
      return Stub.PASSWORD_PROPERTY;
    else if( name.equals( "<sessionMaintainProperty>" ) )
      return Stub.SESSION_MAINTAIN_PROPERTY;
    else if( name.equals( "authUser" ) )
      return Stub.USERNAME_PROPERTY;
    else
      return name;
  }
}
