/*
 * Fetches each requested binding by key and returns them as a Bindings reply in the order of the
 * keys. read fills the keys from bindingKey children and write emits them under get_bindingDetail.
 * invoke dereferences bindingKeys, so a default-constructed instance must be read first.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The UDDI API call for getting the details of bindings (get_bindingDetail)
 * <p>
 */
public final class GetBindings implements IInquiryCommand
{
  private String[] bindingKeys;

  public GetBindings()
  {
  }

  public GetBindings( String[] bindingKeys )
  {
    this.bindingKeys = bindingKeys;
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
    // One slot per key, so a duplicated key yields the same binding twice. A key that is not
    // stored makes readBinding throw, and the whole call fails with no partial result.
    Binding[] bindings = new Binding[ bindingKeys.length ];
    for( int keyN = 0; keyN < bindingKeys.length; keyN++ )
      bindings[ keyN ] = server.readBinding( bindingKeys[ keyN ] );

    return new Bindings( bindings );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    UDDIUtil.writeStringList( writer.writeElement( "get_bindingDetail" ), "bindingKey", bindingKeys );
  }

  public void read( IReader reader )
    throws IOException
  {
    bindingKeys = UDDIUtil.getTexts( reader, "bindingKey" );
  }
}
