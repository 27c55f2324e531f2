package electric.xml;

import electric.util.Lex;

import java.io.IOException;

/**
 * Represents <!ELEMENT ...>
 */

public final class ElementDecl extends Child
{
  static final String START = "<!ELEMENT";
  static final String STOP  = ">";

  private String content;

   /**
	 * Constructs an <!ELEMENT ...> from the given string.
	 */

  public ElementDecl( String content )
  {
    this.content = content;
  }

   /**
	 * Copy constructor.
 	 *
 	 * @param declaration the declaration to copy.
	 */
	
  public ElementDecl(ElementDecl declaration) 
  {
	  content = declaration.content;
  }
  
  ElementDecl( Lex lex, Parent parent ) throws IOException
  {
    super( parent );

    // Consumes the "<!ELEMENT" keyword so that the content starts with whatever follows it,
    // usually a space before the element name.
    lex.skip( START.length() );
    String content = lex.readToPattern( STOP, 22 );

    // The text read includes the closing ">", so its length is cut off here. For "<!ELEMENT a
    // (b)>" the content becomes " a (b)", which write() then wraps in START and STOP again.
    this.content = content.substring( 0, content.length() - STOP.length() );
  }

	/**
	 * Returns a copy of this ElementDecl.
	 */

	public Object clone() 
	{
		return new ElementDecl(this);
	}
	
 
  /**
	* Returns the content of the Element declaration. This only returns the
	* string that is within the tags, without the tags themselves.
	*/

  public String getContent()
  {
		return content;
  }

  /**
	 * Sets the content of the Element declaration, without the tags.
	 */

  public void setContent( String content )
  {
    this.content = content;
  }
  
  
  public void write( NodeWriter nodeWriter ) throws IOException
  {
    // The indent comes before START, so the declaration starts on its own indented line.
    nodeWriter.writeIndent();
    nodeWriter.write( START );
    nodeWriter.write( content );
    nodeWriter.write( STOP );
  }
}
