package electric.uddi;

import electric.transaction.Transaction;
import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * delete_publisherAssertions
 */
public final class DeleteAssertions implements IPublicationCommand
{
  /**
   * This must be set by the constructor or by read before invoke or write is called.
   */
  private Assertion[] assertions;

  public DeleteAssertions()
  {
  }

  public DeleteAssertions( Assertion[] assertions )
  {
    this.assertions = assertions;
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }

  //-----------------------------------------------------------------------
  // ICommand Vesion: 2.0
  //  NeedsAuthorization: true

  public String getVersion()
  {
    return "2.0";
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
      // The deletions and the user update run in one transaction. Any failure rolls all of them
      // back, so either every assertion is withdrawn or none is.
      Transaction.begin();

      User user = server.getPublisher( authorization );

      for( int assertionN = 0; assertionN < assertions.length; assertionN++ )
        deleteAssertion( server, assertions[ assertionN ], user );

      // the only way to update the user is to write it back
      server.putUser( user );

      Transaction.commit();

      // no return type defined
      return null;
    }
    catch( UDDIException e )
    {
      // A UDDIException is rethrown unchanged after the rollback. Any other throwable is wrapped
      // in one.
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
   * Withdraws the publisher's side of the stored assertion; the assertion is erased once no
   * publisher asserts it any more
   */
  public static void deleteAssertion( IUDDIServer server, Assertion assertion, User user )
    throws UDDIException
  {
    Assertion stored;
    try
    {
      stored = server.readAssertion( assertion.getAssertionKey() );
    }
    catch( UDDIException e )
    {
      // An unknown key is reported as E_assertionNotFound. Every other error passes through as it
      // is.
      if ( e.getErrno() == IUDDIConstants.E_invalidKeyPassed )
        throw new UDDIException( IUDDIConstants.E_assertionNotFound );

      throw e;
    }

    // While other publishers still assert it, the stored assertion is written back without this
    // user.
    stored.unassertUser( user );
    if ( stored.hasNoUsers() )
      eraseAssertion( server, stored );
    else
      server.writeAssertion( stored );
  }

  /**
   * Removes the assertion from the server whoever asserted it
   */
  public static void eraseAssertion( IUDDIServer server, Assertion assertion )
    throws UDDIException
  {
    server.eraseAssertion( assertion.getAssertionKey() );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    // the user names are internal to the registry and left out
    IWriter assertionsWriter = writer.writeElement( "delete_publisherAssertions" );
    for( int assertionN = 0; assertionN < assertions.length; assertionN++ )
      assertions[ assertionN ].write( assertionsWriter, false );
  }

  public void read( IReader reader )
    throws IOException
  {
    // One Assertion is read for each publisherAssertion child.
    assertions = (Assertion[])UDDIUtil.readList( reader.getReaders( "publisherAssertion" ), Assertion.class );
  }
}
