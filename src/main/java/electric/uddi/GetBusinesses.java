package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The UDDI API call for getting the details of businesses (get_businessDetail)
 * <p>
 */
public final class GetBusinesses implements IInquiryCommand
{
  private String[] businessKeys;

  public GetBusinesses()
  {
  }

  public GetBusinesses( String[] businessKeys )
  {
    this.businessKeys = businessKeys;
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
    // Gives one result per key, in request order. Any business, service or binding that is not
    // stored throws 10210 and fails the whole call.
    Business[] businesses = new Business[ businessKeys.length ];
    for( int keyN = 0; keyN < businessKeys.length; keyN++ )
      businesses[ keyN ] = readBusiness( server, businessKeys[ keyN ] );

    return new Businesses( businesses );
  }

  /**
   * Returns a copy of the stored business that holds its full services and bindings instead of
   * the stored service keys; the stored business is left unchanged
   */
  static Business readBusiness( IUDDIServer server, String businessKey )
    throws UDDIException
  {
    // The copy is the one whose services get replaced, so the stored business keeps only its
    // service keys.
    Business business = new Business( server.readBusiness( businessKey ) );
    // The services of the stored business serve only for their keys; each one is read again in
    // full.
    Service[] services = business.getServices();
    Service[] fullServices = new Service[ services.length ];
    for( int serviceN = 0; serviceN < services.length; serviceN++ )
      fullServices[ serviceN ] = GetServices.readService( server, services[ serviceN ].getServiceKey() );

    business.setServices( fullServices );
    return business;
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    UDDIUtil.writeStringList( writer.writeElement( "get_businessDetail" ), "businessKey", businessKeys );
  }

  public void read( IReader reader )
    throws IOException
  {
    businessKeys = UDDIUtil.getTexts( reader, "businessKey" );
  }
}
