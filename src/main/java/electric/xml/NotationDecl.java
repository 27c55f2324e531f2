/*
 * Holds a notation declaration as the raw text between "<!NOTATION" and ">", parsed from a Lex and
 * written back unchanged after the current indent.
 */
package electric.xml;

import electric.util.Lex;

import java.io.IOException;

/**
 * A notation value
 */

public final class NotationDecl extends Child
{
	final static String START = "<!NOTATION";
	final static String STOP = ">";
	
	private String content;

	public NotationDecl( String content )
	{
		this.content = content;
	}

	public NotationDecl( NotationDecl notationDecl )
	{
		this.content = notationDecl.content;
	}

	NotationDecl( Lex lex, Parent parent ) throws IOException
	{
		super( parent );
		
		lex.skip( START.length() );
		String value = lex.readToPattern( STOP, 22 );
		// The read text ends with STOP, so trimming one character turns " n SYSTEM \"x\">" into "
		// n SYSTEM \"x\"".
		content = value.substring( 0, value.length()-STOP.length() );
	}

	public Object clone()
	{
		return new NotationDecl( this );
	}

	public String getContent()
	{
		return content;
	}
	
	public void setContent( String content )
	{
		this.content = content;
	}
	
	public void write( NodeWriter writer ) throws IOException
	{
		writer.writeIndent();
		writer.write( START );
		// Content is written verbatim, with no character escaping.
		writer.write( content );
		writer.write( STOP );
	}
}
