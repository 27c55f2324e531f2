/*
 * Builds a document from bytes, a file or another document, and turns it back into text and bytes.
 * Bytes are first decoded to a string, with the charset taken from a byte order mark or the XML
 * declaration. parse then walks the text with a Lex, creating each top-level node as a child of
 * this document, and the root is the first child element. getBytes encodes toString in the charset
 * named by a leading xml instruction, so a document is written in the encoding it declares.
 */
package electric.xml;

import electric.util.Lex;
import electric.util.encoding.Encodings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An XML document: the declaration, doctype, comments, instructions and whitespace around one
 * root element. Parsing keeps everything that writing needs to give the same text back.
 */
public class Document extends Parent
{
	/**
	 * Captures the name up to the closing quote, e.g. ISO-8859-1 from encoding="ISO-8859-1"; it is
	 * used both on raw bytes and on the declaration's content.
	 */
	private static final Pattern ENCODING = Pattern.compile( "encoding\\s*=\\s*[\"']([^\"']+)" );

	public Document()
	{
	}

	public Document( byte[] bytes ) throws ParseException
	{
		this( bytes, 0 );
	}

	/**
	 * Parses bytes in the encoding that a byte order mark or the XML declaration gives (UTF-8
	 * by default). Parsed documents always keep their formatting, so flags (1 asks for that)
	 * changes nothing.
	 */
	public Document( byte[] bytes, int flags ) throws ParseException
	{
		parsed = true;
		parse( decode( bytes ) );
	}

	public Document( File file ) throws ParseException
	{
		this( file, 0 );
	}

	public Document( File file, int flags ) throws ParseException
	{
		this( read( file ), flags );
	}

	/**
	 * Deep copy.
	 */
	public Document( Document document )
	{
		copyChildren( document );
	}

	private static byte[] read( File file ) throws ParseException
	{
		try
		{
			return Files.readAllBytes( file.toPath() );
		}
		catch( IOException exception )
		{
			throw new ParseException( "cannot read " + file + ": " + exception );
		}
	}

	private static String decode( byte[] bytes ) throws ParseException
	{
		// Inputs shorter than two bytes skip the byte order mark checks and fall back to the
		// declaration or UTF-8.
		int first = bytes.length > 1 ? bytes[ 0 ] & 0xFF : 0;
		int second = bytes.length > 1 ? bytes[ 1 ] & 0xFF : 0;

		if( first == 0xFE && second == 0xFF )
			return new String( bytes, 2, bytes.length - 2, StandardCharsets.UTF_16BE );

		if( first == 0xFF && second == 0xFE )
			return new String( bytes, 2, bytes.length - 2, StandardCharsets.UTF_16LE );

		// A UTF-8 mark is skipped as three bytes, though only its first two are compared.
		int skip = (first == 0xEF && second == 0xBB && bytes.length > 2) ? 3 : 0;
		// At most 200 bytes are read as ISO-8859-1, which maps each byte to one char, so the ASCII
		// declaration can be matched whatever the real encoding is.
		String head = new String( bytes, skip, Math.min( bytes.length - skip, 200 ), StandardCharsets.ISO_8859_1 );
		Matcher matcher = ENCODING.matcher( head );
		// The match counts only if the text starts with "<?xml" and the match begins before "?>";
		// without "?>" indexOf gives -1, so the match is rejected and UTF-8 is used.
		String encoding = (head.startsWith( "<?xml" ) && matcher.find() && matcher.start() < head.indexOf( "?>" )) ? matcher.group( 1 ) : "UTF-8";

		try
		{
			// An unknown or illegal charset name makes Charset.forName throw an
			// IllegalArgumentException subclass, which is reported as a ParseException.
			return new String( bytes, skip, bytes.length - skip, Charset.forName( Encodings.getJavaEncoding( encoding ) ) );
		}
		catch( IllegalArgumentException exception )
		{
			throw new ParseException( "line 1: unsupported encoding " + encoding );
		}
	}

	private void parse( String text ) throws ParseException
	{
		Lex lex = new Lex( text );

		try
		{
			while( !lex.eof() )
			{
				if( lex.peek() != '<' )
				{
					// Reads up to the next '<' or the end of input; whitespace between top-level
					// nodes is kept as a Text child so that writing reproduces it.
					String space = lex.readToPattern( "<", Lex.EOF );

					if( space.trim().length() > 0 )
						throw new IOException( "text outside the root element" );

					new Text( this ).string = space;
				}
				else if( lex.peekString( Instruction.START ) )
					new Instruction( lex, this );
				else if( lex.peekString( Comment.START ) )
					new Comment( lex, this );
				else if( lex.peekString( DocType.START ) )
					new DocType( lex, this );
				else if( getRoot() != null )
					throw new IOException( "only one root element is allowed" );
				else
					new Element( lex, this );
			}

			if( getRoot() == null )
				throw new IOException( "no root element" );
		}
		catch( IOException exception )
		{
			// Any IOException, including those thrown by the node constructors, becomes a
			// ParseException prefixed with the Lex line number.
			throw new ParseException( "line " + lex.getLineNumber() + ": " + exception.getMessage() );
		}
	}

	public Object clone()
	{
		return new Document( this );
	}

	public Element getRoot()
	{
		return getFirstElement();
	}

	/**
	 * Puts a new unnamed root element in the place of the old one, if any, and returns it.
	 */
	public Element newRoot()
	{
		Element root = getRoot();
		Element element = new Element();

		if( root == null )
			return addElement( element );

		// The new element is inserted after the old root before the old root is removed, so it
		// keeps its place among the comments and whitespace.
		root.setNextSiblingChild( element );
		root.remove();
		return element;
	}

	/**
	 * Returns the encoding named by the XML declaration, or UTF-8.
	 */
	private String getEncoding()
	{
		// Only a first child counts, so whitespace before the declaration makes this return UTF-8.
		Node first = children.first;

		if( first instanceof Instruction && "xml".equals( ((Instruction) first).getTarget() ) )
		{
			Matcher matcher = ENCODING.matcher( ((Instruction) first).getContent() );

			if( matcher.find() )
				return matcher.group( 1 );
		}

		return "UTF-8";
	}

	public byte[] getBytes()
	{
		return toString().getBytes( Charset.forName( Encodings.getJavaEncoding( getEncoding() ) ) );
	}

	public void write( File file ) throws IOException
	{
		// try-with-resources closes the stream even if the write fails.
		try( OutputStream stream = new FileOutputStream( file ) )
		{
			stream.write( getBytes() );
		}
	}

	public void write( NodeWriter writer ) throws IOException
	{
		writeChildren( writer, false );
	}

	// --------------------- org.w3c.dom.Node

	public short getNodeType()
	{
		return org.w3c.dom.Node.DOCUMENT_NODE;
	}

	public String getNodeName()
	{
		return "#document";
	}
}
