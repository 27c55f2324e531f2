package electric.uddi;

import electric.transaction.Transaction;
import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * add_publisherAssertions
 */
public final class AddAssertions implements IPublicationCommand
{
  private Assertion[] assertions;

  public AddAssertions()
  {
  }

  public AddAssertions( Assertion[] assertions )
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
      // Everything below shares one transaction, so any failure rolls back the whole request.
      Transaction.begin();

      User user = server.getPublisher( authorization );

      // Each assertion is checked and stored in request order, and the first failure stops the
      // rest.
      for( int assertionN = 0; assertionN < assertions.length; assertionN++ )
        addAssertion( server, assertions[ assertionN ], user );

      // the only way to update the user is to write it back
      server.putUser( user );

      // Committed only after the user is written back with its new keys.
      Transaction.commit();

      // no return type defined
      return null;
    }
    catch( UDDIException e )
    {
      // Kept as is so its errno reaches the caller. Other failures are wrapped below.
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
   * Records the publisher's side of the assertion, merged with the stored assertion of the same
   * key if there is one; the publisher must own one of the two businesses
   */
  public static void addAssertion( IUDDIServer server, Assertion assertion, User user )
    throws UDDIException
  {
    // both businesses must exist
    server.readBusiness( assertion.getFromKey() );
    // Checked before the assertion is looked up, so a missing business fails first.
    server.readBusiness( assertion.getToKey() );

    String key = assertion.getAssertionKey();
    Assertion stored;
    try
    {
      // Only E_invalidKeyPassed is taken to mean no stored assertion. Every other error
      // propagates.
      stored = server.readAssertion( key );
    }
    catch( UDDIException e )
    {
      if ( e.getErrno() != IUDDIConstants.E_invalidKeyPassed )
        throw e;

      // a new assertion starts without users, whatever the request says
      stored = new Assertion( assertion.getFromKey(), assertion.getToKey(), assertion.getKeyedReference() );
    }

    // the key is recorded once for the user
    user.removeAssertionKey( key );
    // Applied to the stored or fresh copy, which is then written.
    stored.assertUser( user );
    server.writeAssertion( stored );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    // the user names are internal to the registry and left out
    IWriter assertionsWriter = writer.writeElement( "add_publisherAssertions" );
    // false leaves out the user names.
    for( int assertionN = 0; assertionN < assertions.length; assertionN++ )
      assertions[ assertionN ].write( assertionsWriter, false );
  }

  public void read( IReader reader )
    throws IOException
  {
    // Reads every publisherAssertion child of the element.
    assertions = (Assertion[])UDDIUtil.readList( reader.getReaders( "publisherAssertion" ), Assertion.class );
  }
}
