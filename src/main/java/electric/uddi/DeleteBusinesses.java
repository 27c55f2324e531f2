package electric.uddi;

import electric.transaction.Transaction;
import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The UDDI API calls for deleting businesses
 * <p>
 */
public final class DeleteBusinesses implements IPublicationCommand
{
  /**
   * Null until set by the constructor or by read. A null array makes invoke throw
   * NullPointerException, which is wrapped in a UDDIException.
   */
  private String[] businessKeys;

  public DeleteBusinesses()
  {
  }
  
  public DeleteBusinesses( String[] businessKeys )
  {
    this.businessKeys = businessKeys;
  }

  //-----------------------------------------------------------------------
  // IUDDICommand Vesion: 1.0
  //             NeedsAuthorization: true
  
  public String toString()
  {
    return UDDIUtil.toString( this );
  }
  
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
      // Any exception after begin leads to rollback. One bad key abandons the whole batch,
      // including the user update.
      Transaction.begin();

      // get the user corresponding to given credentials
      User user = server.getPublisher( authorization );

      // delete each business, perhaps throwing an exception
      for( int keyN = 0; keyN < businessKeys.length; keyN++ )
        deleteBusiness( server, businessKeys[ keyN ], user );

      // the only way to update the user is to write it back
      server.putUser( user );
      
      Transaction.commit();
      
      // no return type defined
      return null;
    }
    catch( UDDIException e )
    {
      // A UDDIException is rethrown unchanged so its error code reaches the caller. Anything else
      // is wrapped below.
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
   * Deletes the business together with its services and assertions;
   * the publisher must own the business
   */
  public static void deleteBusiness( IUDDIServer server, String businessKey, User publisher )
    throws UDDIException
  {
    // check to see if we actually have this business
    if ( !publisher.ownsBusiness( businessKey ) )
      throw new UDDIException( IUDDIConstants.E_userMismatch );

    // delete each service
    Service[] services = server.readBusiness( businessKey ).getServices();
    // Services are deleted before the business is erased, because their keys come from the stored
    // business record. The ownership check above runs first, so a foreign key fails before
    // anything is touched.
    for( int serviceN = 0; serviceN < services.length; serviceN++ )
      DeleteServices.deleteService( server, services[ serviceN ].getServiceKey(), publisher );

    // delete the assertions for this business
    Assertion[] assertions = GetAssertions.getAssertions( server, businessKey, null, null );
    // Assertions involving the business are erased before the business itself and before the key
    // is removed from the publisher.
    for( int assertionN = 0; assertionN < assertions.length; assertionN++ )
      DeleteAssertions.eraseAssertion( server, assertions[ assertionN ] );
    
    // delete the businesses from the server
    server.eraseBusiness( businessKey );
    
    // remove the business
    publisher.removeBusinessKey( businessKey );
  }
    
  //-----------------------------------------------------------------------
  // ISerializable implementation

  public void write( IWriter writer )
    throws IOException
  {
    IWriter elementWriter = writer.writeElement( "delete_business" );
    UDDIUtil.writeStringList( elementWriter, "businessKey", businessKeys );
  }
  
  public void read( IReader reader )
    throws IOException
  {
    businessKeys = UDDIUtil.getTexts( reader, "businessKey" );
  }
}
