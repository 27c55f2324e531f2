/*
 * Models a relatedBusinessList element: a list of RelatedBusinessInfo held in public fields, plus
 * a flag saying whether the list was truncated.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * relatedBusinessList element
 */
 
final public class RelatedBusinessInfos implements ISerializable, IUDDIConstants
{
  public RelatedBusinessInfo[] list = new RelatedBusinessInfo[0];
  public boolean truncated;
  
  public RelatedBusinessInfos ()
  {
  }
  
  public RelatedBusinessInfos ( RelatedBusinessInfo[] list, boolean truncated )
  {
    this.list = list;
    this.truncated = truncated;
  }
  
  public boolean isTruncated ()
  {
    return truncated;
  }
  
  public void write ( IWriter writer ) throws IOException
  {
    IWriter bizInfosWriter = writer.writeElement( "relatedBusinessList" );
    // The attribute is written only when truncated is true; read treats a missing value, or any
    // value other than the exact string "true", as false.
    if( truncated )
      bizInfosWriter.writeAttribute( "truncated", "true" );
    // The entries are wrapped in a relatedBusinessInfos element, which read looks up by that name.
    UDDIUtil.writeList( bizInfosWriter, "relatedBusinessInfos", list );
  }
  
  public void read ( IReader reader ) throws IOException
  {
    truncated = "true".equals( reader.readAttributeValue( "truncated" ) );
    IReader bizInfosReader = reader.getReader( "relatedBusinessInfos" );
    list = (RelatedBusinessInfo[]) UDDIUtil.readList( bizInfosReader, RelatedBusinessInfo.class );
  }
}
