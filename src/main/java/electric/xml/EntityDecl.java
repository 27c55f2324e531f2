package electric.xml;

import electric.util.Lex;

import java.io.IOException;

/**
 * Represents <!ENTITY ...>
 */

public final class EntityDecl extends Child
{
  static final String START = "<!ENTITY";
  static final String STOP  = ">";

  private String content;

   /**
	 * Constructs an <!ENTITY ...> from the given string.
	 */

  public EntityDecl( String content )
  {
    this.content = content;
  }

   /**
	 * Copy constructor.
 	 *
 	 * @param declaration the declaration to copy.
	 */
	
  public EntityDecl(EntityDecl declaration) 
  {
	  content = declaration.content;
  }
  
  EntityDecl( Lex lex, Parent parent ) throws IOException
  {
    super( parent );

    // Consumes the "<!ENTITY" keyword so that the content starts with whatever follows it.
    lex.skip( START.length() );
    String content = lex.readToPattern( STOP, 22 );

    // The text read ends with ">", which is cut off here. For "<!ENTITY x 'y'>" the content is " x
    // 'y'", and write() restores both delimiters around it.
    this.content = content.substring( 0, content.length() - STOP.length() );
  }

	/**
	 * Returns a copy of this EntityDecl.
	 */

	public Object clone() 
	{
		return new EntityDecl(this);
	}
	
 
  /**
	* Returns the content of the Entity declaration. This only returns the
	* string that is within the tags, without the tags themselves.
	*/

  public String getContent()
  {
		return content;
  }

  /**
	 * Sets the content of the Entity declaration, without the tags.
	 */

  public void setContent( String content )
  {
    this.content = content;
  }
  
  
  public void write( NodeWriter nodeWriter ) throws IOException
  {
    nodeWriter.writeIndent();
    nodeWriter.write( START );
    nodeWriter.write( content );
    nodeWriter.write( STOP );
  }
}
