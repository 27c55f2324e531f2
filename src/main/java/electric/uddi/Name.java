/*
 * Holds the text of a name element with an optional language tag and moves it to and from XML
 * through IWriter and IReader. Static helpers read every name child of a reader into an array,
 * write an array as sibling name elements, and check an array against the count and length limits
 * in IUDDIConstants.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * name element
 */

final public class Name implements ISerializable, IUDDIConstants
{
  /**
   * Only the no-argument constructor sets this to an empty string; the other constructors and
   * setText store whatever they are given.
   */
  private String text;
  /**
   * Null means no language; hasLanguage, toString and write all test for null.
   */
  private String language;
  
  public Name ()
  {
    text = "";
  }
  
  public Name ( String text )
  {
    this.text = text;
  }
  

  public Name ( String text, String language )
  {
    this.text = text;
    this.language = language;
  }
  
  /**
   * With language "en" and text "Shop" this gives "(xml:lang=en) Shop"; without a language it
   * gives just "Shop".
   */
  public String toString ()
  {
    StringBuffer buffer = new StringBuffer();
    if ( language != null ) {
      buffer.append( "(xml:lang=" );
      buffer.append( language );
      buffer.append( ") " );
    }
    buffer.append( text );
    
    return buffer.toString();
  }

  /**
   * Two names are equal only when both the language and the text match under ArrayUtil.equals,
   * checking language first.
   */
  public boolean equals ( Object object )
  {
    if ( this == object ) return true;
    if ( !(object instanceof Name) ) return false;
    
    Name name = (Name) object;
    if ( !ArrayUtil.equals( language, name.language ) ) return false;
    if ( !ArrayUtil.equals( text, name.text ) ) return false;
    
    return true;
  }
  
  public void setLanguage ( String language )
  {
    this.language = language;
  }

  public String getLanguage ()
  {
    return language;
  }
  
  public boolean hasLanguage ()
  {
    return language != null;
  }

  public void setText ( String text )
  {
    this.text = text;
  }

  public String getText ()
  {
    return text;
  }
  
  public void write ( IWriter writer ) throws IOException
  {
    IWriter nameWriter = writer.writeElement( "name" );
    if ( language != null ) {
      nameWriter.writeAttribute( "xml:lang", language );
    }
     nameWriter.writeString( text );
  }
  
  /**
   * Reads the element content first, then looks up the language attribute by its local name
   * "lang".
   */
  public void read ( IReader reader ) throws IOException
  {
    text = reader.readString();
    language = reader.readAttributeValue( "lang" );
  }

  /**
   * Builds one Name per name child, in document order; no such children gives an empty array.
   */
  public static Name[] readList ( IReader reader ) throws IOException
  {
    IReader[] nameReaders = reader.getReaders( "name" );
    Name[] names = new Name[nameReaders.length];
    for ( int i=0; i<names.length; i++ ) {
      names[i] = new Name();
      names[i].read( nameReaders[i] );
    }
    return names;
  }
  
  /**
   * Writes straight under the given writer with no wrapper element, so the caller's element holds
   * the name elements.
   */
  public static void writeList ( IWriter writer, Name[] names ) throws IOException
  {
    for ( int i=0; i<names.length; i++ ) {
      names[i].write( writer );
    } 
  }
  
  /**
   * validate
   */
  
  public static void validate ( Name[] names ) throws UDDIException
  {
    // The count is checked before any length, so an over-long array fails with E_tooManyOptions
    // even if some texts are also too long.
    if ( names.length > UDDI_MAX_NAMES ) throw new UDDIException( E_tooManyOptions );
    for ( int i=0; i<names.length; i++ ) {
      if ( names[i].getText().length() > UDDI_MAX_NAME_LENGTH ) throw new UDDIException( E_nameTooLong );
    }
  }

}
