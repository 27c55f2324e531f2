package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The UDDI API call for getting the details of services (get_serviceDetail)
 * <p>
 */
public final class GetServices implements IInquiryCommand
{
  private String[] serviceKeys;

  public GetServices()
  {
  }

  public GetServices( String[] serviceKeys )
  {
    this.serviceKeys = serviceKeys;
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }

  //-----------------------------------------------------------------------
  // ICommand Vesion: 1.0
  //  NeedsAuthorization: false

  public String getVersion()
  {
    return "1.0";
  }

  public boolean needsAuthorization()
  {
    return false;
  }

  public Object invoke( IUDDIServer server, Authorization authorization )
    throws UDDIException
  {
    // Gives one result per key, in request order. A service or binding key that is not stored
    // throws 10210, and nothing is returned.
    Service[] services = new Service[ serviceKeys.length ];
    for( int keyN = 0; keyN < serviceKeys.length; keyN++ )
      services[ keyN ] = readService( server, serviceKeys[ keyN ] );

    return new Services( services );
  }

  /**
   * Returns a copy of the stored service that holds its full bindings instead of the
   * stored binding keys; the stored service is left unchanged
   */
  static Service readService( IUDDIServer server, String serviceKey )
    throws UDDIException
  {
    // Works on a copy so that setBindings leaves the stored service unchanged.
    Service service = new Service( server.readService( serviceKey ) );
    Binding[] bindings = service.getBindings();
    Binding[] fullBindings = new Binding[ bindings.length ];
    // The stored bindings serve only for their keys. Each binding is read again from the store, so
    // a dangling key throws 10210.
    for( int bindingN = 0; bindingN < bindings.length; bindingN++ )
      fullBindings[ bindingN ] = server.readBinding( bindings[ bindingN ].getBindingKey() );

    service.setBindings( fullBindings );
    return service;
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    UDDIUtil.writeStringList( writer.writeElement( "get_serviceDetail" ), "serviceKey", serviceKeys );
  }

  public void read( IReader reader )
    throws IOException
  {
    serviceKeys = UDDIUtil.getTexts( reader, "serviceKey" );
  }
}
