package electric.uddi;

import electric.transaction.Transaction;
import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.util.UUID;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The UDDI API call for saving bindings (save_binding)
 * <p>
 */
public final class SaveBindings implements IPublicationCommand
{
  private Binding[] bindings;

  public SaveBindings()
  {
  }

  public SaveBindings( Binding[] bindings )
  {
    this.bindings = bindings;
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
      // The publisher lookup, every binding and putUser all run in one transaction. Any failure
      // rolls back the bindings saved so far.
      Transaction.begin();

      User user = server.getPublisher( authorization );

      for( int bindingN = 0; bindingN < bindings.length; bindingN++ )
      {
        Binding binding = bindings[ bindingN ];
        // Saved before its service is read, so ownership is checked first and the binding already
        // carries its key when the service lists it.
        saveBinding( server, binding, user );

        // the service lists the binding under its key
        Service service = server.readService( binding.getServiceKey() );
        service.addBinding( binding );
        server.writeService( service );
      }

      // the only way to update the user is to write it back
      server.putUser( user );

      Transaction.commit();

      // The reply holds the request's own bindings, now carrying any generated keys.
      return new Bindings( bindings );
    }
    catch( UDDIException e )
    {
      Transaction.rollback();
      throw e;
    }
    catch( Throwable t )
    {
      // Other failures are wrapped after the rollback, so callers only see UDDIException.
      Transaction.rollback();
      throw new UDDIException( t );
    }
  }

  /**
   * Stores the binding, giving it a new key when it has none; the user must own its service and,
   * for an existing key, the binding. The service's list of bindings is left to the caller.
   */
  public static void saveBinding( IUDDIServer server, Binding binding, User user )
    throws UDDIException
  {
    // Ownership of the service is checked for new and existing bindings alike.
    if ( !user.ownsService( binding.getServiceKey() ) )
      throw new UDDIException( IUDDIConstants.E_userMismatch );

    String bindingKey = binding.getBindingKey();
    if ( bindingKey == null || bindingKey.length() == 0 )
    {
      // Generated keys are upper-cased. The user records the key, but it is stored only when the
      // caller calls putUser.
      bindingKey = new UUID().getKey().toUpperCase();
      binding.setBindingKey( bindingKey );
      user.addBindingKey( bindingKey );
    }
    else
    {
      // The read only proves the key is stored, throwing 10210 otherwise, and its result is
      // unused. A supplied key that is not stored is refused, not created.
      server.readBinding( bindingKey );
      if ( !user.ownsBinding( bindingKey ) )
        throw new UDDIException( IUDDIConstants.E_userMismatch );
    }

    server.writeBinding( binding );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    UDDIUtil.writeList( writer.writeElement( "save_binding" ), bindings );
  }

  public void read( IReader reader )
    throws IOException
  {
    bindings = (Binding[])UDDIUtil.readList( reader.getReaders( "bindingTemplate" ), Binding.class );
  }
}
