/*
 * Implements the UDDI discard_authToken command. invoke first looks up the token's publisher, so a
 * token that is not valid fails there, and only then asks the server to discard it. The command
 * carries no data, so read takes nothing and write emits only the empty element.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * discard_authToken: the token is checked, then no longer valid
 * <p>
 */
public final class DiscardAuthorization implements ISecurityPolicyCommand
{
  public DiscardAuthorization()
  {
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
    // Looking up the publisher first means an invalid token raises the server's error (10120 per
    // IUDDIServer) before anything is discarded.
    server.getPublisher( authorization );
    server.discardAuthorization( authorization );

    // no return type defined
    return null;
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    writer.writeElement( "discard_authToken" );
  }

  public void read( IReader reader )
    throws IOException
  {
  }
}
