package electric.uddi;

import electric.transaction.Transaction;
import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.util.UUID;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The UDDI API call for saving services (save_service)
 * <p>
 */
public final class SaveServices implements IPublicationCommand
{
  private Service[] services;

  public SaveServices()
  {
  }

  public SaveServices( Service[] services )
  {
    this.services = services;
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
      // One transaction covers every service in the call, so a failure on a later service also
      // undoes the earlier ones.
      Transaction.begin();

      User user = server.getPublisher( authorization );

      // Each service is saved before its business is read, so the ownership check on the business
      // comes before the business is changed.
      for( int serviceN = 0; serviceN < services.length; serviceN++ )
      {
        Service service = services[ serviceN ];
        // saveService sets the key on the array's own Service object, so the returned Services
        // carries any newly assigned keys.
        saveService( server, service, user );

        // the business lists the service under its key
        Business business = server.readBusiness( service.getBusinessKey() );
        business.addService( service );
        server.writeBusiness( business );
      }

      // the only way to update the user is to write it back
      server.putUser( user );

      Transaction.commit();

      return new Services( services );
    }
    catch( UDDIException e )
    {
      // Rolls back before rethrowing, so nothing from this call stays written.
      Transaction.rollback();
      throw e;
    }
    catch( Throwable t )
    {
      // Any other failure is rolled back too and reaches the caller as a UDDIException.
      Transaction.rollback();
      throw new UDDIException( t );
    }
  }

  /**
   * Stores the service and its bindings, giving new keys to those without one; the user must own
   * the service's business and, for an existing key, the service. Bindings the stored service
   * had and the new one lacks are deleted. The business's list of services is left to the caller.
   */
  public static void saveService( IUDDIServer server, Service service, User user )
    throws UDDIException
  {
    if ( !user.ownsBusiness( service.getBusinessKey() ) )
      throw new UDDIException( IUDDIConstants.E_userMismatch );

    String serviceKey = service.getServiceKey();
    if ( serviceKey == null || serviceKey.length() == 0 )
    {
      // A new key is recorded on the user here, so a later save with this key passes ownsService
      // once the user is written back.
      serviceKey = new UUID().getKey().toUpperCase();
      user.addServiceKey( serviceKey );
    }
    else
    {
      // The stored copy is read to find the bindings it already has.
      Service stored = server.readService( serviceKey );
      if ( !user.ownsService( serviceKey ) )
        throw new UDDIException( IUDDIConstants.E_userMismatch );

      Binding[] storedBindings = stored.getBindings();
      for( int bindingN = 0; bindingN < storedBindings.length; bindingN++ )
      {
        String bindingKey = storedBindings[ bindingN ].getBindingKey();
        // A stored binding that the incoming service no longer lists is deleted before the
        // incoming bindings are saved.
        if ( service.getBinding( bindingKey ) == null )
          DeleteBindings.deleteBinding( server, bindingKey, user );
      }
    }

    // stamps the bindings with the key too
    service.setServiceKey( serviceKey );
    Name.validate( service.getNames() );

    Binding[] bindings = service.getBindings();
    for( int bindingN = 0; bindingN < bindings.length; bindingN++ )
      SaveBindings.saveBinding( server, bindings[ bindingN ], user );

    server.writeService( service );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    // the services go with their full bindings
    IWriter saveWriter = writer.writeElement( "save_service" );
    for( int serviceN = 0; serviceN < services.length; serviceN++ )
      services[ serviceN ].write( saveWriter, true );
  }

  public void read( IReader reader )
    throws IOException
  {
    // The businessService elements are read as direct children of the request.
    services = (Service[])UDDIUtil.readList( reader.getReaders( "businessService" ), Service.class );
  }
}
