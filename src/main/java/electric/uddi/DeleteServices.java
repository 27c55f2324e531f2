package electric.uddi;

import electric.transaction.Transaction;
import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The UDDI API call for deleting services (delete_service)
 * <p>
 */
public final class DeleteServices implements IPublicationCommand
{
  private String[] serviceKeys;

  public DeleteServices()
  {
  }

  public DeleteServices( String[] serviceKeys )
  {
    this.serviceKeys = serviceKeys;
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
      // Every service deletion and the user update commit together. Any failure rolls them all
      // back.
      Transaction.begin();

      User user = server.getPublisher( authorization );

      // delete each service, perhaps throwing an exception
      for( int keyN = 0; keyN < serviceKeys.length; keyN++ )
        deleteService( server, serviceKeys[ keyN ], user );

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
   * Deletes the service with its bindings and removes it from its business; the user must own
   * the service
   */
  public static void deleteService( IUDDIServer server, String serviceKey, User user )
    throws UDDIException
  {
    // Ownership of the service is checked before any of its bindings are touched.
    if ( !user.ownsService( serviceKey ) )
      throw new UDDIException( IUDDIConstants.E_userMismatch );

    // delete each binding
    Service service = server.readService( serviceKey );
    Binding[] bindings = service.getBindings();
    // Each binding goes through deleteBinding, which checks ownership again. If the user does not
    // own a binding, E_userMismatch is thrown and invoke rolls back the whole call.
    for( int bindingN = 0; bindingN < bindings.length; bindingN++ )
      DeleteBindings.deleteBinding( server, bindings[ bindingN ].getBindingKey(), user );

    // take the service out of its business
    Business business = server.readBusiness( service.getBusinessKey() );
    // The business is rewritten without this service before the service is erased.
    business.removeService( serviceKey );
    server.writeBusiness( business );

    server.eraseService( serviceKey );
    // This changes only the in-memory user. invoke writes the user back with putUser.
    user.removeServiceKey( serviceKey );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    UDDIUtil.writeStringList( writer.writeElement( "delete_service" ), "serviceKey", serviceKeys );
  }

  public void read( IReader reader )
    throws IOException
  {
    // One key is read for each serviceKey child element.
    serviceKeys = UDDIUtil.getTexts( reader, "serviceKey" );
  }
}
