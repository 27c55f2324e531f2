/*
 * Answers a publisher's request for the status of assertions that involve their businesses. invoke
 * checks the requested completion status, looks up the publisher, then takes every stored
 * assertion of that status from GetAssertions.getAssertions and keeps those whose from- or
 * to-business the publisher owns. Each kept assertion becomes an AssertionStatus in an
 * AssertionStatusReport. write and read carry only completionStatus, as a child of
 * get_assertionStatusReport.
 */
package electric.uddi;

import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * get_assertionStatusReport: the status of the assertions that involve the publisher's businesses
 */
public final class GetAssertionStatusReport implements IPublicationCommand
{
  /**
   * Set by the second constructor or by read; null after the no-argument constructor until read
   * runs.
   */
  private String completionStatus;

  public GetAssertionStatusReport()
  {
  }

  public GetAssertionStatusReport( String completionStatus )
  {
    this.completionStatus = completionStatus;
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
    // The status is checked before the publisher lookup, so an invalid status fails with
    // E_invalidCompletionStatus whatever the authorization is.
    if ( !AssertionStatus.isValidStatus( completionStatus ) )
      throw new UDDIException( IUDDIConstants.E_invalidCompletionStatus );

    User user = server.getPublisher( authorization );

    // every assertion of that status, keeping those touching one of the user's businesses
    Assertion[] assertions = GetAssertions.getAssertions( server, null, completionStatus, null );
    // Starts empty and grows by one per kept assertion, so a publisher with no matching assertions
    // gets an empty report rather than null.
    AssertionStatus[] statuses = new AssertionStatus[0];
    for( int assertionN = 0; assertionN < assertions.length; assertionN++ )
    {
      Assertion assertion = assertions[ assertionN ];
      // The short-circuit || adds an assertion between two of the user's own businesses once, not
      // twice.
      if ( user.ownsBusiness( assertion.getFromKey() ) || user.ownsBusiness( assertion.getToKey() ) )
        statuses = (AssertionStatus[])ArrayUtil.addElement( statuses,
          new AssertionStatus( assertion.getStatus(), assertion, user ) );
    }

    return new AssertionStatusReport( statuses );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    IWriter reportWriter = writer.writeElement( "get_assertionStatusReport" );
    // A null status leaves out the completionStatus child entirely.
    if ( completionStatus != null )
      reportWriter.writeString( "completionStatus", completionStatus );
  }

  public void read( IReader reader )
    throws IOException
  {
    completionStatus = reader.readString( "completionStatus" );
  }
}
