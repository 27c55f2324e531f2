package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The UDDI API call for getting the extended details of businesses (get_businessDetailExt);
 * this registry holds no more than the plain details, so the reply is the same
 * <p>
 */
public final class GetBusinessesExtended implements IInquiryCommand
{
  private String[] businessKeys;

  public GetBusinessesExtended()
  {
  }

  public GetBusinessesExtended( String[] businessKeys )
  {
    this.businessKeys = businessKeys;
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }

  //-----------------------------------------------------------------------
  // ICommand Vesion: 2.0
  //  NeedsAuthorization: false

  public String getVersion()
  {
    return "2.0";
  }

  public boolean needsAuthorization()
  {
    return false;
  }

  public Object invoke( IUDDIServer server, Authorization authorization )
    throws UDDIException
  {
    // Delegates to GetBusinesses, so the reply is the same Businesses object; Messages also reads
    // businessDetailExt as Businesses.
    return new GetBusinesses( businessKeys ).invoke( server, authorization );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    UDDIUtil.writeStringList( writer.writeElement( "get_businessDetailExt" ), "businessKey", businessKeys );
  }

  public void read( IReader reader )
    throws IOException
  {
    businessKeys = UDDIUtil.getTexts( reader, "businessKey" );
  }
}
