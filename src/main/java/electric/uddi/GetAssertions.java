package electric.uddi;

import electric.uddi.admin.User;
import electric.uddi.selectors.AssertionSelector;
import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.util.Enumeration;

/**
 * get_publisherAssertions: the assertions made by the publisher
 */
public final class GetAssertions implements IPublicationCommand
{
  public GetAssertions()
  {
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
    // Shares the static helper, so the reply lists only assertions this publisher owns by
    // assertion key.
    return getAssertions( server, authorization );
  }

  /**
   * Returns the stored assertions the publisher has asserted
   */
  public static Assertions getAssertions( IUDDIServer server, Authorization authorization )
    throws UDDIException
  {
    User user = server.getPublisher( authorization );

    // owned keys may outlive their assertion, so the store is scanned
    Assertion[] assertions = new Assertion[0];
    Enumeration enumeration = server.getAssertions();
    while( enumeration.hasMoreElements() )
    {
      Assertion assertion = (Assertion)enumeration.nextElement();
      // Ownership is decided by assertion key. Assertions other publishers made toward this user's
      // businesses are left out here.
      if ( user.ownsAssertion( assertion.getAssertionKey() ) )
        assertions = (Assertion[])ArrayUtil.addElement( assertions, assertion );
    }

    return new Assertions( assertions );
  }

  /**
   * Returns the stored assertions that involve the business (any business when null), have the
   * given status (any when null) and the given keyed reference (any when null)
   */
  public static Assertion[] getAssertions( IUDDIServer server, String businessKey, String status, Identifier keyedReference )
    throws UDDIException
  {
    // A null business key becomes an empty key list, which stands for any business.
    String[] keys = businessKey == null ? new String[0] : new String[]{ businessKey };
    AssertionSelector selector = new AssertionSelector( status, keys, keyedReference );

    Assertion[] assertions = new Assertion[0];
    Enumeration enumeration = server.getAssertions();
    while( enumeration.hasMoreElements() )
    {
      // Every stored assertion is offered to the selector. The result keeps the store's
      // enumeration order and is empty when none match.
      Object assertion = enumeration.nextElement();
      if ( selector.selects( server, assertion ) )
        assertions = (Assertion[])ArrayUtil.addElement( assertions, assertion );
    }

    return assertions;
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    writer.writeElement( "get_publisherAssertions" );
  }

  /**
   * The request element has no content, so nothing is read.
   */
  public void read( IReader reader )
    throws IOException
  {
  }
}
