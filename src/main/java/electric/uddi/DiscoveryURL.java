/*
 * Carries one discovery URL and its use type, written as a discoveryURL element whose useType
 * attribute holds the type and whose text holds the URL. read takes both back, and equals treats
 * two instances as equal when both fields match.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * discoveryURL element: a URL that returns a discovery document for a business.
 */

public final class DiscoveryURL implements ISerializable, IUDDIConstants
{
  private String url;
  private String useType;

  public DiscoveryURL()
  {
  }

  public DiscoveryURL( String url, String useType )
  {
    this.url = url;
    this.useType = useType;
  }

  public String toString()
  {
    return "DiscoveryURL( url: "+url+", useType: "+useType+" )";
  }

  public boolean equals( Object object )
  {
    if ( this == object ) return true;
    if ( !(object instanceof DiscoveryURL) ) return false;

    DiscoveryURL other = (DiscoveryURL) object;
    // Equality is decided by the URL and use type alone, so two instances from separate reads with
    // the same values compare equal.
    return ArrayUtil.equals( url, other.url ) && ArrayUtil.equals( useType, other.useType );
  }

  public String getURL()
  {
    return url;
  }

  public String getUseType()
  {
    return useType;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter urlWriter = writer.writeElement( DISCOVERY_URL );
    urlWriter.writeAttribute( USE_TYPE, useType );
    urlWriter.writeString( url );
  }

  public void read( IReader reader ) throws IOException
  {
    useType = reader.readAttributeValue( USE_TYPE );
    url = reader.readString();
  }
}
