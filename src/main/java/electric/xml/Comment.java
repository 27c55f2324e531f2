/*
 * Represents an XML comment, keeping its text without the delimiters; the parser builds it from a
 * Lex, and write puts it back between START and STOP on an indented line.
 */
package electric.xml;

import electric.util.Lex;

import java.io.IOException;

/**
 * An XML comment, &lt;!--text--&gt;.
 */
public class Comment extends CharacterData implements org.w3c.dom.Comment
{
	static final String START = "<!--";
	static final String STOP = "-->";

	public Comment( String text )
	{
		super( text );
	}

	public Comment( Comment comment )
	{
		super( comment.string );
	}

	Comment( Lex lex, Parent parent ) throws IOException
	{
		super( parent );
		// The caller has already seen START, so it is skipped and the text runs to the first STOP.
		lex.skip( START.length() );
		string = lex.readToPattern( STOP, Lex.CONSUME );
	}

	public Object clone()
	{
		return new Comment( this );
	}

	public void write( NodeWriter writer ) throws IOException
	{
		writer.writeIndent();
		writer.write( START );
		writer.write( string );
		writer.write( STOP );
	}

	public short getNodeType()
	{
		return org.w3c.dom.Node.COMMENT_NODE;
	}

	public String getNodeName()
	{
		return "#comment";
	}
}
