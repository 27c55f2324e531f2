package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The element used to provide a text description of the containing data element.
 * <p>
 * The description object has an optional attribute <code>lang</code> that indicates the language
 * used in the description. Multiple element occurrences are allowed.
 *
 */

public final class Description implements ISerializable, IUDDIConstants 
{
  private String text;
  private String language;
  
  /**
   * constructs a  default description object with text set to an empty text
   */
  public Description()
  {
    // Text defaults to an empty string, so write has text to emit even when nothing was set.
    text = "";
  }
  
  /**
   * constructs a description object with <code>text</code> set and xml:lang not
   */
  public Description( String text )
  {
    // Language stays null, so no xml:lang attribute is written.
    this.text = text;
  }

  /**
   * constructs a description object with <code>text</code> set and xml:lang to the <code>language</code>argument
   */
  public Description( String text, String language )
  {
    this.text = text;
    this.language = language;
  }
  
  public String toString()
  {
    // Text "hello" with language "en" gives "(xml:lang=en) hello". Without a language the result
    // is just "hello".
    StringBuffer sbuffer = new StringBuffer();
    if ( language != null )
    {
      sbuffer.append( "(" );
      sbuffer.append( "xml:lang" );
      sbuffer.append( "=" );
      sbuffer.append( language ).append( ") " );
    }
    sbuffer.append( text );
    return sbuffer.toString();
  }
  
  public boolean equals( Object obj )
  {
    if ( this == obj )
      return true;
    if ( obj instanceof Description == false )
      return false;
    Description descr = (Description)obj;
    // Two descriptions are equal only when both language and text match.
    if ( !ArrayUtil.equals( language, descr.language ) ) return false; 
    if ( !ArrayUtil.equals( text, descr.text ) ) return false;
    return true;
  }
  
  /**
   * sets the lang
   */
  public void setLanguage( String language )
  {
    this.language = language;
  }

  /**
   * @return the lang - the language being used in the description
   */
  public String getLanguage()
  {
    return language;
  }

  /**
   * @return true if description object has <code>lang</code> set, false otherwise
   */
  public boolean hasLanguage()
  {
    return language != null;
  }

  /**
   * sets the text
   */
  public void setText( String text )
  {
    this.text = text;
  }

  /**
   * @return the text of the description object
   * @see #setText( String )
   */
  public String getText()
  {
    return text;
  }

  public void write( IWriter writer )
    throws IOException
  {
    IWriter descWriter = writer.writeElement( "description" );
    // The attribute is written only when a language is set.
    if ( language != null )
      descWriter.writeAttribute( "xml:lang", language );
    descWriter.writeString( text );
  }

  public void read( IReader reader )
    throws IOException
  {
    text = reader.readString();
    language = reader.readAttributeValue( "lang" );
  }
  
  public static Description[] readList( IReader reader )
    throws IOException
  {
    IReader[] descrReaders = reader.getReaders( "description" );
    // With no description elements the result is an empty array, never null.
    Description[] descrs = new Description[ descrReaders.length ];
    for ( int descrN = 0; descrN < descrs.length; descrN++ )
    {
      descrs[ descrN ] = new Description();
      descrs[ descrN ].read( descrReaders[ descrN ] );
    }
    return descrs;
  }
  
  public static void writeList( IWriter writer, Description[] descrs )
    throws IOException
  {
    // Each description is written as a sibling element directly under the given writer, with no
    // wrapping element. A null array throws NullPointerException.
    for ( int descrN = 0; descrN < descrs.length; descrN++ )
      descrs[ descrN ].write( writer );
  }
}
