/*
 * Models a phone element whose content is the number and whose optional useType attribute
 * qualifies it.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * phone element
 */
 
final public class Phone implements ISerializable, IUDDIConstants
{
  private String number;
  private String useType;
  
  public Phone ()
  {
  }
  
  public Phone ( String number )
  {
    this.number = number;
  }
  
  public String toString ()
  {
    return "Phone( number: "+number+", useType: "+useType+" )";
  }
  
  public void setNumber ( String number )
  {
    this.number = number;
  }
  
  public String getNumber ()
  {
    return number;
  }

  public void setUseType ( String useType )
  {
    this.useType = useType;
  }
  
  public String getUseType ()
  {
    return useType;
  }
  
  // ======================================================================
  public void write ( IWriter writer ) throws IOException
  {
    IWriter phoneWriter = writer.writeElement( "phone" );
    // The attribute is left out when useType is null.
    if ( useType != null ) phoneWriter.writeAttribute( "useType", useType );
    phoneWriter.writeString( number );
  }
  
  /**
   * Reads the attribute before the content, the reverse of the order write uses.
   */
  public void read ( IReader reader ) throws IOException
  {
    useType = reader.readAttributeValue( "useType" );
    number = reader.readString();
  }
}
