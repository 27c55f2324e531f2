package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The contact structure provides a white-pages level contact
 * descriptor that indicates the name of a person or group that must be
 * human fro human interaction.  
 * <p>
 * The contact structure has an optional attribute <code>useType</code>that indicates the
 * usage, relationship or role of the contact.  This is an unstructured
 * field. The structure also has one optional description to
 * provides details about the contact and 0 or more <code>Phone, Address, Email</code>structures.
 */
public final class Contact implements ISerializable, IUDDIConstants
{
  /**
   * Every list starts as an empty array, so the getters, toString and write never see null unless
   * a setter is given null.
   */
  private Name[]        personNames = new Name[0];
  private String        useType;
  private Description[] descriptions = new Description[0];
  private Phone[]       phones       = new Phone[0];
  private Email[]       emails       = new Email[0];
  private Address[]     addresses    = new Address[0];

  
  public Contact()
  {
  }
  
  /**
   * constructs a contact with the specified personName
   */
  public Contact( String personName )
  {
    // The name is added with no language, so write emits no xml:lang attribute for it.
    addPersonName( new Name( personName ) );
  }

  public String toString()
  {
    return "Contact( name: "+getPersonName()+" )";
  }
  
  /**
   * @return  the list of <code>Name</code> for this contact
   */
  public Name[] getPersonNames()
  {
    return personNames;
  }

  /**
   * sets the list of <code>Name</code> for this contact
   */
  public void setPersonNames( Name[] personNames )
  {
    this.personNames = personNames;
  }

  /**
   * adds a <code>Name</code> to the list of names for this contact
   */
  public void addPersonName( Name personName )
  {
    // ArrayUtil returns an Object array, so the result is cast back and stored. The same pattern
    // is used by every add and remove method below.
    personNames = (Name[])ArrayUtil.addElement( personNames, personName );
  }

  /**
   * removes a <code>Name</code> from the list of names for this contact
   */
  public void removePersonName( Name personName )
  {
    personNames = (Name[])ArrayUtil.removeElement( personNames, personName );
  }

  /**
   * If there is more than one personName, the first one is taken.
   * @return the text of the personName if any, <code>null</code> otherwise
   */
  public String getPersonName()
  {
    // Only the first name is reported. An empty list gives null rather than an index exception.
    return personNames.length  == 0 ? null : personNames[0].getText();
  }
  
  /**
   * set the personName text setting the xml:lang attribute to not defined.
   */
  public void setPersonName( String text )
  {
    // Replaces all existing names with a single name that has no language.
    personNames = new Name[]{ new Name( text ) };
  }

  /**
   * sets the use type of the contact.
   */
  public void setUseType( String useType )
  {
    this.useType = useType;
  }

  /**
   * @return the use type of the contact
   */
  public String getUseType()
  {
    return useType;
  }

  /**
   * @return the list of <code>Description</code> for this contact
   */
  public Description[] getDescriptions()
  {
    return descriptions;
  }

  /**
   * sets the list of Description for this contact
   */
  public void setDescriptions( Description[] descriptions )
  {
    this.descriptions = descriptions;
  }

  /**
   * adds a Description to this contact
   */
  public void addDescription( Description description )
  {
    descriptions = (Description[])ArrayUtil.addElement( descriptions, description );
  }

  /**
   * removes a Description from this contact
   */
  public void removeDescription( Description description )
  {
    descriptions = (Description[])ArrayUtil.removeElement( descriptions, description );
  }

  /**
   * adds a Phone to this contact
   */
  public void addPhone( Phone phone )
  {
    phones = (Phone[])ArrayUtil.addElement( phones, phone );
  }

  /**
   * removes a Phone from this contact
   */
  public void removePhone( Phone phone )
  {
    phones = (Phone[])ArrayUtil.removeElement( phones, phone );
  }
  
  /**
   * @return the list of <code>Phone</code> for this contact
   */
  public Phone[] getPhones()
  {
    return phones;
  }

  /**
   * adds a Email to this contact
   */
  public void addEmail( Email email )
  {
    emails = (Email[])ArrayUtil.addElement( emails, email );
  }

  /**
   * removes a Email from this contact
   */
  public void removeEmail( Email email )
  {
    emails = (Email[])ArrayUtil.removeElement( emails, email );
  }
  
  /**
   * @return the list of <code>Email</code> for this contact
   */
  public Email[] getEmails()
  {
    return emails;
  }

  /**
   * adds an Address
   */
  public void addAddress( Address address )
  {
    addresses = (Address[])ArrayUtil.addElement( addresses, address );
  }

  /**
   * removes an Address
   */
  public void removeAddress( Address address )
  {
    addresses = (Address[])ArrayUtil.removeElement( addresses, address );
  }
  
  /**
   * @return the list of <code>Address</code> for this contact
   */
  public Address[] getAddresses()
  {
    return addresses;
  }

  /**
   * @see electric.xml.io.ISerializable#write(electric.xml.io.IWriter)
   */
  public void write(IWriter writer) throws IOException
  {
  	// Child elements come out in a fixed order: description, personName, phone, email, address.
  	// Reordering these calls changes the XML produced.
  	IWriter contactWriter = writer.writeElement( "contact" );
  	if ( useType != null )
  	  contactWriter.writeAttribute( "useType", useType );
  	Description.writeList( contactWriter, descriptions );
  	for( int nameN = 0; nameN < personNames.length; nameN++ )
  	{
  	  IWriter personNameWriter = contactWriter.writeElement( "personName" );
  	  // xml:lang is written only when the name has a language.
  	  if ( personNames[ nameN ].hasLanguage() )
  	    personNameWriter.writeAttribute( "xml:lang", personNames[ nameN ].getLanguage() );
  	  personNameWriter.writeString( personNames[ nameN ].getText() );
  	}
  	UDDIUtil.writeList( contactWriter, phones );
  	UDDIUtil.writeList( contactWriter, emails );
  	UDDIUtil.writeList( contactWriter, addresses );
  }

  /**
   * @see electric.xml.io.ISerializable#read(electric.xml.io.IReader)
   */
  public void read(IReader reader) throws IOException
  {
    // Every field is overwritten. A missing element kind yields an empty array, not the previous
    // contents.
    useType = reader.readAttributeValue( "useType" );
  	descriptions = Description.readList( reader );
   	IReader[] personNameReaders = reader.getReaders( "personName" );
   	personNames = new Name[ personNameReaders.length ];
   	for ( int nameN = 0; nameN < personNames.length; nameN++ )
   	{
   	  personNames[ nameN ] = new Name();
   	  personNames[ nameN ].read( personNameReaders[ nameN ] );
   	}
  	// The Class object is looked up on first use and cached in the static field. The assignment
  	// inside the conditional both stores the class and passes it on.
  	phones = (Phone[])UDDIUtil.readList( reader.getReaders( "phone" ), phoneClass == null ? phoneClass = classForName( "electric.uddi.Phone" ) : phoneClass );
  	emails = (Email[])UDDIUtil.readList( reader.getReaders( "email" ), emailClass == null ? emailClass = classForName( "electric.uddi.Email" ) : emailClass );
  	addresses = (Address[])UDDIUtil.readList( reader.getReaders( "address" ), addressClass == null ? addressClass = classForName( "electric.uddi.Address" ) : addressClass );
  }
  
  /**
   * These fields are not synchronized. Concurrent first reads may each look the class up, and each
   * stores the same Class object.
   */
  static Class phoneClass;
  static Class emailClass;
  static Class addressClass;
  
  /**
   * Turns the checked ClassNotFoundException into an Error, so the lazy lookups above need no
   * throws clause. A missing class surfaces as NoClassDefFoundError.
   */
  static Class classForName( String classname )
  {
    try
    {
      return Class.forName( classname );
    }
    catch( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
