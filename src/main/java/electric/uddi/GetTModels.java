/*
 * Reads each requested tModel by key and returns them as TModels, in request order. read fills
 * tModelKeys from tModelKey children and write emits them under get_tModelDetail. The keys must be
 * set by the constructor or by read before invoke, which dereferences them.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The UDDI API call for getting the details of tModels (get_tModelDetail)
 * <p>
 */
public final class GetTModels implements IInquiryCommand
{
  private String[] tModelKeys;

  public GetTModels()
  {
  }

  public GetTModels( String[] tModelKeys )
  {
    this.tModelKeys = tModelKeys;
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
    // hidden (deleted) tModels can still be read by key
    TModel[] tModels = new TModel[ tModelKeys.length ];
    // Each key maps to one slot, so duplicates repeat the tModel. A key that is not stored throws
    // and fails the whole request.
    for( int keyN = 0; keyN < tModelKeys.length; keyN++ )
      tModels[ keyN ] = server.readTModel( tModelKeys[ keyN ] );

    return new TModels( tModels );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    UDDIUtil.writeStringList( writer.writeElement( "get_tModelDetail" ), "tModelKey", tModelKeys );
  }

  public void read( IReader reader )
    throws IOException
  {
    tModelKeys = UDDIUtil.getTexts( reader, "tModelKey" );
  }
}
