package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The email structure, when present, provides one or more email addresses
 * associated with an instance of the contact data structure.
 * <p>
 * The Email structure has an optional attribute <code>useType</code> that indicates the type of address represented.
 *
 */
public final class Email implements ISerializable, IUDDIConstants
{
  /**
   * Address is null after the default constructor, and write passes it on as is.
   */
  private String address;
  private String useType;
  
  /**
   * constructs an empty email object
   */
  public Email()
  {
  }
  
  /**
   * constructs an email object with the specified<code>address</code>
   */
  public Email( String address )
  {
    this.address = address;
  }

  public String toString()
  {
    return "Email( address: "+address+", useType: "+useType+" )";
  }
  
  /**
   * sets the address text
   */
  public void setAddress( String address )
  {
    this.address = address;
  }
  
  /**
   * @return the address
   */
  public String getAddress()
  {
    return address;
  }
  
  /**
   * sets the useType attribute text
   */
  public void setUseType( String useType )
  {
    this.useType = useType;
  }

  /**
   * @return the useType of the email
   */
  public String getUseType()
  {
    return useType;
  }

  public void write( IWriter writer )
    throws IOException
  {
  	IWriter emailWriter = writer.writeElement( "email" ); 
  	// The attribute is written only when useType is set.
  	if ( useType != null )
  	  emailWriter.writeAttribute( "useType", useType );
  	emailWriter.writeString( address );
  }
  
  public void read( IReader reader )
    throws IOException
  {
  	// Both fields are overwritten from the element being read.
  	useType = reader.readAttributeValue( "useType" );
  	address = reader.readString();
  }
}
