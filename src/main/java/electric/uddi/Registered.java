/*
 * Models a registeredInfo element holding two lists, business infos and tModel infos. Each list is
 * written inside its own wrapper element through UDDIUtil, and read back from that wrapper into a
 * typed array.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * registeredInfo element
 */
 
final public class Registered implements ISerializable, IUDDIConstants
{
  /**
   * Both lists start empty so a default instance can be written.
   */
  private BusinessInfo[] businessInfos = new BusinessInfo[0];
  private TModelInfo[] tModelInfos = new TModelInfo[0];
  
  public Registered ()
  {  
  }
  
  public Registered ( BusinessInfo[] businessInfos, TModelInfo[] tModelInfos )
  {
    this.businessInfos = businessInfos;
    this.tModelInfos = tModelInfos;
  }
  
  public BusinessInfo[] getBusinessInfos ()
  {
    return businessInfos;
  }
  
  public TModelInfo[] getTModelInfos ()
  {
    return tModelInfos;
  }
  
  public void write ( IWriter writer ) throws IOException
  {
    IWriter registeredWriter = writer.writeElement( "registeredInfo" );
    // Both wrapper elements are written even when a list is empty.
    UDDIUtil.writeList( registeredWriter, "businessInfos", businessInfos );
    UDDIUtil.writeList( registeredWriter, "tModelInfos", tModelInfos );
  }
  
  public void read ( IReader reader ) throws IOException
  {
    // Each wrapper child is handed to UDDIUtil.readList together with the element class, and the
    // result is cast to the typed array.
    businessInfos = (BusinessInfo[]) UDDIUtil.readList( reader.getReader( "businessInfos" ), BusinessInfo.class );
    tModelInfos = (TModelInfo[]) UDDIUtil.readList( reader.getReader( "tModelInfos" ), TModelInfo.class );
  }
}
