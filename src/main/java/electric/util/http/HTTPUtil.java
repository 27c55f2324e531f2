/*
 * Static, stateless helpers for HTTP handling: parsing form-encoded parameter strings into pairs
 * or a multi-valued table, undoing '+' and %XX escapes, mapping http and https URLs to tcp and ssl
 * endpoints, and testing content type and connection persistence. Both parameter parsers run the
 * same tokenizing loop and pass each key and value through fromHTTP, then trim.
 */
package electric.util.http;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Lex;
import electric.util.XURL;

import java.io.IOException;
import java.util.Hashtable;

public final class HTTPUtil implements IHTTPConstants
{
	private static final String[][] NO_KEY_VALUE_PAIRS = new String[ 0 ][ 0 ];

	//////////////////////////////////////////////////////////

	public static XURL getTCPXURL( XURL xurl )
	{
		// The protocol match is case-sensitive, so "HTTP" or a null protocol falls through to the
		// exception; host and port carry over unchanged.
		String protocol = xurl.getProtocol();
		
		if ( "http".equals(protocol) )
			return new XURL( "tcp", xurl.getHost(), xurl.getPort(), null, null );
		else if ( "https".equals(protocol) )
			return new XURL( "ssl", xurl.getHost(), xurl.getPort(), null, null );
		else
			throw new RuntimeException( "unknown protocol. cannot create url" );
	}
	
	//////////////////////////////////////////////////////////

	public static String[][] getParametersAsArray( String parameters )
		throws IOException
	{
		Lex lex = new Lex( parameters, "=&", 1 );
		String[][] pairs = new String[ 0 ][ 0 ];
		
		while ( !lex.eof() )
		{
			// A key with no following '=' gets the empty value, so "a&b=2" gives {a,""} and
			// {b,"2"}; repeated keys stay as separate pairs in input order.
			String key = fromHTTP( lex.readToken() ).trim();
			int delimiter = lex.readChar();
			String value = "";
			if ( delimiter == '=' )
				value = fromHTTP( lex.readToPattern( "&", 10 ) ).trim();				

			pairs = (String[][]) ArrayUtil.addElement( pairs, new String[]{ key, value } );
		}				

		return pairs;
	}
	
	//////////////////////////////////////////////////////////

	public static void addParameters( Hashtable parameters, String url )
		throws IOException
	{
		Lex lex = new Lex( url, "=&", 1 );
		
		while ( !lex.eof() )
		{
			String key = fromHTTP( lex.readToken() ).trim();
			int delimiter = lex.readChar();
			String value = "";
			if ( delimiter == '=' )
				value = fromHTTP( lex.readToPattern( "&", 10 ) ).trim();				
			
			// Values in the table must be String[]; a repeated key grows its array in arrival
			// order, so "x=1&x=2" maps x to {"1","2"}.
			String[] values = (String[]) parameters.get( key );
			if ( values == null )
			{
				parameters.put( key, new String[]{ value } );
			}
			else
			{
				parameters.put( key, ArrayUtil.addElement( values, value ) );
			}				
		}		
	}

	/////////////////////////////////////////////////////////
	
	public static String fromHTTP( String input )
	{
		// '+' becomes a space before escapes are decoded, so "%2B" still yields '+'. Example:
		// "a+b%41c" turns into "a b%41c", then "%41" decodes to 'A', giving "a bAc".
		input = input.replace( '+', ' ' );
		int percent = input.indexOf( '%' );
		if ( percent == -1 )
			return input;
			
		int length = input.length();
		
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		
		// is the next percent followed by two hex digits
		while ( percent != -1 && percent + 2 < length && isHex( input.charAt( percent + 1 ) ) && isHex( input.charAt( percent+2 ) ) )
		{
			buffer.append( input.substring( start, percent ) );
			buffer.append( (char) Integer.parseInt( input.substring( percent+1, percent + 3 ), 16 ) );
		
			// The remainder is decoded in the same loop, so deeply escaped input needs no extra
			// stack.
			start = percent + 3;
			percent = input.indexOf( '%', start );
		}

		buffer.append( input.substring( start ) );
		return buffer.toString();
	}
	
	/////////////////////////////////////////////////////////////////
		
	public static boolean isMultipart( String contentType )
	{
		return contentType != null && contentType.length() >= MULTIPART_CONTENT_TYPE.length() &&
			contentType.substring( 0, MULTIPART_CONTENT_TYPE.length() ).equalsIgnoreCase( MULTIPART_CONTENT_TYPE );
	}
	
	/////////////////////////////////////////////////////////////////
	
	public static boolean isKeepAlive( Context context )
	{
		String value = (String) Context.getProperty( context, "keepAlive" );
		
		// An unset property means keep-alive; any value other than true or yes, in any case, turns
		// it off.
		return value == null || value.equalsIgnoreCase( "true" ) || value.equalsIgnoreCase( "yes" );
	}
	
	/////////////////////////////////////////////////////////////////
	
	public static boolean isKeepAlive( String connection, String protocol )
	{
		// HTTP/1.0 persists only with an explicit Keep-Alive header; any other protocol persists
		// unless the header is Close. Header values ignore case, but the protocol must match
		// exactly and must not be null.
		if ( protocol.equals( HTTP_1_0 ) )
			return connection != null && connection.equalsIgnoreCase( "Keep-Alive" );
		else
			return connection == null || !connection.equalsIgnoreCase( CLOSE );		
	}
	
	/////////////////////////////////////////////////////////

	
	private static boolean isHex( char c )
	{
		return java.lang.Character.digit( c, 16 ) != -1;
	}
}
