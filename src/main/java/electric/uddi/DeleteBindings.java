package electric.uddi;

import electric.transaction.Transaction;
import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The UDDI API call for deleting bindings (delete_binding)
 * <p>
 */
public final class DeleteBindings implements IPublicationCommand
{
  private String[] bindingKeys;

  public DeleteBindings()
  {
  }

  public DeleteBindings( String[] bindingKeys )
  {
    this.bindingKeys = bindingKeys;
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
    try
    {
      // The deletions and the user update commit together. Any exception rolls all of them back.
      Transaction.begin();

      User user = server.getPublisher( authorization );

      // delete each binding, perhaps throwing an exception
      for( int keyN = 0; keyN < bindingKeys.length; keyN++ )
        deleteBinding( server, bindingKeys[ keyN ], user );

      // the only way to update the user is to write it back
      server.putUser( user );

      Transaction.commit();

      // no return type defined
      return null;
    }
    catch( UDDIException e )
    {
      Transaction.rollback();
      throw e;
    }
    catch( Throwable t )
    {
      Transaction.rollback();
      throw new UDDIException( t );
    }
  }

  /**
   * Deletes the binding and removes it from its service; the user must own the binding
   */
  public static void deleteBinding( IUDDIServer server, String bindingKey, User user )
    throws UDDIException
  {
    // Ownership is checked before anything is read or written, so a mismatch leaves the registry
    // unchanged.
    if ( !user.ownsBinding( bindingKey ) )
      throw new UDDIException( IUDDIConstants.E_userMismatch );

    // take the binding out of its service
    Binding binding = server.readBinding( bindingKey );
    // The owning service is rewritten without this binding before the binding itself is erased.
    Service service = server.readService( binding.getServiceKey() );
    service.removeBinding( bindingKey );
    server.writeService( service );

    server.eraseBinding( bindingKey );
    // This changes only the in-memory user. The caller must write the user back with putUser, as
    // invoke does.
    user.removeBindingKey( bindingKey );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    UDDIUtil.writeStringList( writer.writeElement( "delete_binding" ), "bindingKey", bindingKeys );
  }

  public void read( IReader reader )
    throws IOException
  {
    // One key is read for each bindingKey child element.
    bindingKeys = UDDIUtil.getTexts( reader, "bindingKey" );
  }
}
