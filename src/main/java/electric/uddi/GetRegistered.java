/*
 * Lists the businesses and tModels owned by the authorized publisher as summary infos in a
 * Registered reply. The request carries nothing but its element.
 */
package electric.uddi;

import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * get_registeredInfo: the businesses and tModels the publisher owns
 */
public final class GetRegistered implements IPublicationCommand
{
  public GetRegistered()
  {
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }

  //-----------------------------------------------------------------------
  // ICommand Vesion: 1.0
  //  NeedsAuthorization: true

  public String getVersion()
  {
    return "1.0";
  }

  public boolean needsAuthorization()
  {
    return true;
  }

  public Object invoke( IUDDIServer server, Authorization authorization )
    throws UDDIException
  {
    // An authorization that is not valid fails here, before any read.
    User user = server.getPublisher( authorization );

    String[] businessKeys = user.getBusinessKeys();
    BusinessInfo[] businessInfos = new BusinessInfo[ businessKeys.length ];
    for( int keyN = 0; keyN < businessKeys.length; keyN++ )
      businessInfos[ keyN ] = new BusinessInfo( GetBusinesses.readBusiness( server, businessKeys[ keyN ] ) );

    String[] tModelKeys = user.getTModelKeys();
    TModelInfo[] tModelInfos = new TModelInfo[ tModelKeys.length ];
    // tModels are read as stored, in the order the user lists their keys.
    for( int keyN = 0; keyN < tModelKeys.length; keyN++ )
      tModelInfos[ keyN ] = new TModelInfo( server.readTModel( tModelKeys[ keyN ] ) );

    return new Registered( businessInfos, tModelInfos );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    writer.writeElement( "get_registeredInfo" );
  }

  public void read( IReader reader )
    throws IOException
  {
  }
}
