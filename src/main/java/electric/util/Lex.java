package electric.util;

import java.io.IOException;

/**
 * A lexer over a String: the base of the XML parser, the XPath splitter and the query and cookie
 * parsers. Every read method throws IOException when the text does not hold what is asked for.
 * <p>
 * Constructor flags (how readToken and readChar treat the text):
 * TRIM (1) skips whitespace before a token or character and trims tokens;
 * QUOTES (2) keeps quoted text inside a token whole, delimiters included;
 * UNQUOTE (8) also keeps quoted text whole and returns a fully quoted token without its quotes;
 * DELIMITER_TOKENS (16) makes readToken at a delimiter return that delimiter as a token;
 * WHITESPACE_ENDS (32) ends a token at whitespace too.
 * Without delimiters, a token is a run of XML name characters.
 * <p>
 * readToPattern flags: SKIP_SPACE (1) skips leading whitespace; CONSUME (2) reads past the
 * pattern; INCLUDE (4) keeps the pattern at the end of the result; EOF (8) allows the end of the
 * text instead of the pattern; SKIP_QUOTED (16) ignores the pattern inside quotes; DECODE (64)
 * replaces the five XML entities and character references.
 */
public class Lex
{
	/**
	 * Bits to combine with '|'. TRIM and SKIP_SPACE share the value 1 but belong to different
	 * sets: the constructor flags and the readToPattern flags.
	 */
	public static final int TRIM = 1, QUOTES = 2, UNQUOTE = 8, DELIMITER_TOKENS = 16, WHITESPACE_ENDS = 32;
	public static final int SKIP_SPACE = 1, CONSUME = 2, INCLUDE = 4, EOF = 8, SKIP_QUOTED = 16, DECODE = 64;

	/**
	 * ENTITIES[i] decodes to CHARACTERS.charAt(i), so both must keep the same order.
	 */
	private static final String[] ENTITIES = { "amp", "lt", "gt", "apos", "quot" };
	private static final String CHARACTERS = "&<>'\"";

	private final String text;
	private final String delimiters;
	private final int flags;
	/**
	 * Index of the next unread character, from 0 up to text.length().
	 */
	private int position;

	public Lex( String text )
	{
		this( text, null, 0 );
	}

	public Lex( String text, String delimiters, int flags )
	{
		this.text = text;
		this.delimiters = delimiters;
		this.flags = flags;
	}

	public boolean eof() throws IOException
	{
		return position >= text.length();
	}

	/**
	 * Returns the next character without reading it, or -1 at the end.
	 */
	public int peek() throws IOException
	{
		return eof() ? -1 : text.charAt( position );
	}

	/**
	 * Returns the next character, or -1 at the end.
	 */
	public int read() throws IOException
	{
		return eof() ? -1 : text.charAt( position++ );
	}

	public void skip( int count ) throws IOException
	{
		if( position + count > text.length() )
			throw new IOException( "unexpected end of text" );

		position += count;
	}

	public void skipWhitespace() throws IOException
	{
		while( !eof() && Character.isWhitespace( text.charAt( position ) ) )
			position++;
	}

	/**
	 * Reads one character, usually a delimiter, or -1 at the end.
	 */
	public int readChar() throws IOException
	{
		if( (flags & TRIM) != 0 )
			skipWhitespace();

		return read();
	}

	public void readChar( char expected ) throws IOException
	{
		if( (flags & TRIM) != 0 )
			skipWhitespace();

		// peek gives -1 at the end, which never equals a char, so the end of the text fails too.
		if( peek() != expected )
			throw new IOException( "'" + expected + "' expected" );

		position++;
	}

	public String peekString( int count ) throws IOException
	{
		return text.substring( position, Math.min( text.length(), position + count ) );
	}

	public boolean peekString( String string ) throws IOException
	{
		return text.startsWith( string, position );
	}

	public void readToken( String expected ) throws IOException
	{
		if( (flags & TRIM) != 0 )
			skipWhitespace();

		if( !peekString( expected ) )
			throw new IOException( "'" + expected + "' expected" );

		position += expected.length();
	}

	public String readToken() throws IOException
	{
		if( (flags & TRIM) != 0 )
			skipWhitespace();

		int start = position;

		// The token is empty, and nothing is read, when the next character is not a name
		// character.
		if( delimiters == null )
		{
			while( !eof() && isNameChar( text.charAt( position ) ) )
				position++;

			return text.substring( start, position );
		}

		// A delimiter at the start is either returned and read, or gives "" without moving, so the
		// caller must read it with readChar.
		if( !eof() && delimiters.indexOf( text.charAt( position ) ) >= 0 )
			return ((flags & DELIMITER_TOKENS) != 0) ? String.valueOf( text.charAt( position++ ) ) : "";

		boolean quotes = (flags & (QUOTES | UNQUOTE)) != 0;

		// quote holds the open quote character, 0 outside quotes; delimiters inside quotes do not
		// end the token, and an unclosed quote runs to the end of the text.
		for( char quote = 0; !eof(); position++ )
		{
			char c = text.charAt( position );

			if( quote != 0 )
			{
				if( c == quote )
					quote = 0;
			}
			else if( quotes && (c == '"' || c == '\'') )
				quote = c;
			else if( delimiters.indexOf( c ) >= 0 || ((flags & WHITESPACE_ENDS) != 0 && Character.isWhitespace( c )) )
				break;
		}

		// The delimiter that ended the token stays unread.
		String token = text.substring( start, position );

		if( (flags & TRIM) != 0 )
			token = token.trim();

		int last = token.length() - 1;

		// last > 0 needs two or more characters, so a lone quote is kept; "'a b'" gives "a b".
		if( (flags & UNQUOTE) != 0 && last > 0 && (token.charAt( 0 ) == '"' || token.charAt( 0 ) == '\'') && token.charAt( last ) == token.charAt( 0 ) )
			token = token.substring( 1, last );

		return token;
	}

	/**
	 * Reads the text up to the next occurrence of pattern, as the flags say (see the class
	 * comment). Fails, without moving, when the pattern is missing and EOF is not given.
	 */
	public String readToPattern( String pattern, int flags ) throws IOException
	{
		if( (flags & SKIP_SPACE) != 0 )
			skipWhitespace();

		int start = position;
		int end = -1;

		if( (flags & SKIP_QUOTED) == 0 )
			end = text.indexOf( pattern, start );
		else
			for( int i = start, quote = 0; i < text.length() && end < 0; i++ )
			{
				char c = text.charAt( i );

				// Inside quotes only the same quote character closes them.
				if( quote != 0 )
					quote = (c == quote) ? 0 : quote;
				else if( c == '"' || c == '\'' )
					quote = c;
				else if( text.startsWith( pattern, i ) )
					end = i;
			}

		// Checked before position changes, so a failure leaves the lexer at start.
		if( end < 0 && (flags & EOF) == 0 )
			throw new IOException( "'" + pattern + "' expected" );

		int stop = (end < 0) ? text.length() : end;
		// E.g. "abc-->x" with "-->": INCLUDE gives "abc-->", otherwise "abc"; CONSUME leaves the
		// lexer at 'x'.
		String result = text.substring( start, (end >= 0 && (flags & INCLUDE) != 0) ? stop + pattern.length() : stop );

		if( (flags & DECODE) != 0 )
			result = decode( result );

		// Without CONSUME the pattern is the next thing to read; with EOF and no match the lexer
		// ends at the end of the text.
		position = (end >= 0 && (flags & CONSUME) != 0) ? stop + pattern.length() : stop;
		return result;
	}

	/**
	 * Returns the 1-based line of the current position.
	 */
	public int getLineNumber()
	{
		int line = 1;

		for( int i = text.indexOf( '\n' ); i >= 0 && i < position; i = text.indexOf( '\n', i + 1 ) )
			line++;

		return line;
	}

	private String decode( String string ) throws IOException
	{
		int amp = string.indexOf( '&' );

		if( amp < 0 )
			return string;

		StringBuilder buffer = new StringBuilder();
		int done = 0;

		// done is the index just after the last decoded reference; the text between references is
		// copied as it is.
		for( ; amp >= 0; amp = string.indexOf( '&', done ) )
		{
			int semicolon = string.indexOf( ';', amp );

			if( semicolon < 0 )
				throw new IOException( "';' expected after '&'" );

			buffer.append( string, done, amp );
			String name = string.substring( amp + 1, semicolon );

			// Names match exactly, so "&AMP;" is unknown.
			int entity = java.util.Arrays.asList( ENTITIES ).indexOf( name );

			try
			{
				// "#x" is tested before "#", which also matches the hex form.
				if( entity >= 0 )
					buffer.append( CHARACTERS.charAt( entity ) );
				else if( name.startsWith( "#x" ) )
					buffer.appendCodePoint( Integer.parseInt( name.substring( 2 ), 16 ) );
				else if( name.startsWith( "#" ) )
					buffer.appendCodePoint( Integer.parseInt( name.substring( 1 ) ) );
				else
					throw new IOException( "unknown entity &" + name + ";" );
			}
			catch( IllegalArgumentException exception )
			{
				// Covers both a number parseInt rejects and a code point appendCodePoint rejects;
				// the unknown entity IOException is not caught here.
				throw new IOException( "bad character reference &" + name + ";" );
			}

			done = semicolon + 1;
		}

		return buffer.append( string, done, string.length() ).toString();
	}

	private static boolean isNameChar( char c )
	{
		// Every character above 127 counts as a name character.
		return Character.isLetterOrDigit( c ) || c == '_' || c == '-' || c == '.' || c == ':' || c > 127;
	}
}
