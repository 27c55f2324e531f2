package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * accessPoint element: the address of a binding, with a URLType such as http, https, mailto,
 * ftp, fax, phone or other.
 */

public final class AccessPoint implements ISerializable, IUDDIConstants
{
  private String url;
  private String urlType;

  /**
   * Fields stay null until read fills them.
   */
  public AccessPoint()
  {
  }

  public AccessPoint( String url, String urlType )
  {
    this.url = url;
    this.urlType = urlType;
  }

  public String toString()
  {
    return "AccessPoint( url: "+url+", URLType: "+urlType+" )";
  }

  public String getURL()
  {
    return url;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter accessPointWriter = writer.writeElement( ACCESS_POINT );
    // The URL type goes in an attribute and the address in the element text.
    accessPointWriter.writeAttribute( URL_TYPE, urlType );
    accessPointWriter.writeString( url );
  }

  public void read( IReader reader ) throws IOException
  {
    // Reads the element the reader stands on.
    urlType = reader.readAttributeValue( URL_TYPE );
    url = reader.readString();
  }
}
