/*
 * The parsing constructor keeps everything after the keyword, up to the first '[' or '>' outside
 * quotes, as the header. After a '[' it reads the internal subset into children until ']' and then
 * '>'. Markup that is not a known declaration, comment or instruction, and each run of whitespace,
 * becomes a Text child, so write can rebuild the text from the header, the bracketed children and
 * '>'.
 */
package electric.xml;

import electric.util.Lex;

import java.io.IOException;

/**
 * Represents &lt;!DOCTYPE name ... [ internal subset ]&gt;. The text after the keyword is kept
 * as it is; the subset's declarations, comments, instructions and whitespace are children.
 * ATTLIST declarations and parameter entity references are kept as raw text.
 */
public final class DocType extends Parent
{
	static final String START = "<!DOCTYPE";

	private String header;

	public DocType( DocType docType )
	{
		header = docType.header;
		copyChildren( docType );
	}

	DocType( Lex lex, Parent parent ) throws IOException
	{
		super( parent );
		lex.skip( START.length() );
		StringBuilder buffer = new StringBuilder();
		int c;

		// quote holds the open quote character, or 0 outside quotes, so a '[' or '>' inside a
		// quoted system id stays in the header; the character that ends the loop is not appended.
		for( int quote = 0; (c = lex.read()) != -1 && (quote != 0 || (c != '[' && c != '>')); buffer.append( (char) c ) )
			if( c == '"' || c == '\'' )
				quote = (quote == 0) ? c : (quote == c ? 0 : quote);

		header = buffer.toString();

		if( c == -1 )
			throw new IOException( "'>' expected" );

		// c is not read again here, so this loops over subset items until a ']' returns; a header
		// ended by '>' skips the loop.
		while( c == '[' ) // the internal subset, up to "]>"
		{
			if( lex.peek() == ']' )
			{
				lex.skip( 1 );
				lex.skipWhitespace();
				lex.readChar( '>' );
				return;
			}

			if( lex.peekString( ElementDecl.START ) )
				new ElementDecl( lex, this );
			else if( lex.peekString( EntityDecl.START ) )
				new EntityDecl( lex, this );
			else if( lex.peekString( NotationDecl.START ) )
				new NotationDecl( lex, this );
			else if( lex.peekString( Comment.START ) )
				new Comment( lex, this );
			else if( lex.peekString( Instruction.START ) )
				new Instruction( lex, this );
			else if( lex.peek() == '<' || lex.peek() == '%' )
			{
				Text text = new Text( this );
				// After '<' the text runs to '>', and after a '%' reference it runs to ';'; it is
				// marked raw so that write outputs it unescaped.
				text.string = lex.readToPattern( lex.peek() == '<' ? ">" : ";", Lex.CONSUME | Lex.INCLUDE | Lex.SKIP_QUOTED );
				text.setRaw( true );
			}
			else
			{
				StringBuilder space = new StringBuilder();

				while( Character.isWhitespace( lex.peek() ) )
					space.append( (char) lex.read() );

				// Any other character would consume nothing and loop forever, so it is an error.
				if( space.length() == 0 )
					throw new IOException( "bad internal subset of DOCTYPE" );

				new Text( this ).string = space.toString();
			}
		}
	}

	public Object clone()
	{
		return new DocType( this );
	}

	public void write( NodeWriter writer ) throws IOException
	{
		writer.writeIndent();
		writer.write( START );
		writer.write( header );

		// Brackets are written only if there are children, so a parsed empty subset "[]" is
		// written without them.
		if( hasChildren() )
		{
			writer.write( '[' );
			writeChildren( writer, false );
			writer.write( ']' );
		}

		writer.write( '>' );
	}

	public short getNodeType()
	{
		return org.w3c.dom.Node.DOCUMENT_TYPE_NODE;
	}

	public String getNodeName()
	{
		// The first whitespace-separated word of the header: " html PUBLIC ..." gives "html".
		return header.trim().split( "\\s" )[ 0 ];
	}
}
