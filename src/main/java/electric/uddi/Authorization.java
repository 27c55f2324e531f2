/*
 * Holds a publisher's authorization token and serializes it as an AUTH_TOKEN element holding one
 * AUTH_INFO string.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * authToken element: the token returned by get_authToken, passed as authInfo in publication
 * requests.
 */

public final class Authorization implements ISerializable, IUDDIConstants
{
  private String token;

  public Authorization()
  {
  }

  public Authorization( String token )
  {
    this.token = token;
  }

  public String toString()
  {
    return "Authorization( token: "+token+" )";
  }

  public String getToken()
  {
    return token;
  }

  public void write( IWriter writer ) throws IOException
  {
    writer.writeElement( AUTH_TOKEN ).writeString( AUTH_INFO, token );
  }

  public void read( IReader reader ) throws IOException
  {
    // Expects the reader to stand on the AUTH_TOKEN element that write produces, and reads just
    // its AUTH_INFO child.
    token = reader.readString( AUTH_INFO );
  }
}
