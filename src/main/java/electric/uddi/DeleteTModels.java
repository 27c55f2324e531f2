package electric.uddi;

import electric.transaction.Transaction;
import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The UDDI API call for deleting tModels
 * <p>
 */
public final class DeleteTModels implements IPublicationCommand
{
  private String[] tModelKeys;

  public DeleteTModels()
  {
  }
  
  public DeleteTModels( String[] tModelKeys )
  {
    this.tModelKeys = tModelKeys;
  }

  //-----------------------------------------------------------------------
  // ICommand Vesion: 1.0
  //  NeedsAuthorization: true
  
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
      // Any exception after begin leads to rollback. A failing key leaves no tModel hidden and the
      // user unchanged.
      Transaction.begin();
	    
	    // get the user
	    User user = server.getPublisher( authorization );
	    
	    // delete each tModel, perhaps throwing an exception
	    for( int keyN = 0; keyN < tModelKeys.length; keyN++ )
	      deleteTModel( server, tModelKeys[ keyN ], user );
	    
	    // the only way to update the user is to write it back
	    server.putUser( user );
	      
      Transaction.commit();
	    
	    // no return type defined
	    return null;
	  }
	  catch( UDDIException e )
	  {
      // A UDDIException is rethrown unchanged so its error code survives. Other throwables are
      // wrapped below.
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
   * The tModel is hidden, not erased. It is read before the ownership check, so an unknown key
   * fails in readTModel rather than with E_userMismatch.
   */
  public static void deleteTModel( IUDDIServer server, String tModelKey, User user )
    throws UDDIException
  {
    // read the tModel and check that the user owns it
    TModel tModel = server.readTModel( tModelKey );
    if ( !user.ownsTModel( tModelKey ) )
      throw new UDDIException( IUDDIConstants.E_userMismatch );

    // mark the tModel as hidden so it is not found
    tModel.setHidden( true );
    // Writing the tModel back stores the hidden flag. FindTModels skips hidden tModels.
    server.writeTModel( tModel );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    UDDIUtil.writeStringList( writer.writeElement( "delete_tModel" ), "tModelKey", tModelKeys );
  }

  public void read( IReader reader )
    throws IOException
  {
    tModelKeys = UDDIUtil.getTexts( reader, "tModelKey" );
  }
}
