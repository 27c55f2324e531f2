package electric.servlet.cookies;

import electric.util.ArrayUtil;
import electric.util.Lex;
import electric.util.mime.MIMEHeaders;

import java.io.IOException;

import javax.servlet.http.Cookie;

/**
 * Version 0 (Netscape) cookies: parses Cookie headers and Set-Cookie attributes, and formats
 * Set-Cookie values.
 */
public final class Cookie0
{
    /**
     * Parses the name=value pairs of a Cookie header.
     */
    public static Cookie[] getCookies( Lex lex ) throws IOException
    {
        Cookie[] cookies = new Cookie[ 0 ];

        // Separators come back as empty arrays and are skipped here.
        for( String[] pair; (pair = readPair( lex )) != null; )
            if( pair.length == 2 )
                cookies = (Cookie[]) ArrayUtil.addElement( cookies, new Cookie( pair[ 0 ], pair[ 1 ] ) );

        return cookies;
    }

    /**
     * Reads one name[=value] pair from a lexer that returns delimiters as tokens. Returns an empty
     * array for a separator, and null at the end.
     */
    static String[] readPair( Lex lex ) throws IOException
    {
        lex.skipWhitespace();
        if( lex.eof() )
            return null;

        String name = lex.readToken();
        // A bare ';' or ',' between pairs.
        if( name.equals( ";" ) || name.equals( "," ) )
            return new String[ 0 ];

        String value = "";
        lex.skipWhitespace();
        // With no '=', the value is "". An '=' followed by ';', ',' or the end also gives "".
        if( lex.peek() == '=' )
        {
            lex.readChar( '=' );
            lex.skipWhitespace();
            // Stops the next separator from being read as the value, as in "a=;b=1".
            if( !lex.eof() && lex.peek() != ';' && lex.peek() != ',' )
                value = lex.readToken();
        }

        return new String[]{ name, value };
    }

    /**
     * Parses the attributes (expires, path, domain, secure) that follow the first ';' of a
     * Set-Cookie value, stopping at a ',' that starts the next cookie or at the end.
     */
    public static void parse( Lex lex, Cookie cookie, String url ) throws IOException
    {
        while( true )
        {
            // Expects the lexer to be just past the first ';' of the Set-Cookie value.
            String name = lex.readToken();
            // Stays null for a bare attribute such as secure.
            String value = null;

            if( lex.peek() == '=' )
            {
                lex.readChar( '=' );
                value = lex.readToken();

                // the date of expires holds a comma, e.g. "Wed, 09 Jun 2021 10:18:14 GMT"
                if( "expires".equalsIgnoreCase( name ) && lex.peek() == ',' )
                {
                    lex.readChar( ',' );
                    value = value + ", " + lex.readToken();
                }
            }

            // Other attributes, such as max-age, are read and ignored, as is an expires with no
            // value.
            if( "path".equalsIgnoreCase( name ) )
                cookie.setPath( value );
            else if( "domain".equalsIgnoreCase( name ) )
                cookie.setDomain( value );
            else if( "secure".equalsIgnoreCase( name ) )
                cookie.setSecure( true );
            else if( "expires".equalsIgnoreCase( name ) && value != null )
                setExpires( cookie, value );

            // Any other character, such as the ',' before the next cookie, or the end of input,
            // ends the attributes and leaves the lexer on it.
            if( lex.peek() != ';' )
                return;

            lex.readChar( ';' );
        }
    }

    private static void setExpires( Cookie cookie, String date )
    {
        MIMEHeaders headers = new MIMEHeaders();
        headers.setHeader( "Expires", date );

        try
        {
            // Milliseconds are turned into seconds, then clamped to Integer.MAX_VALUE before the
            // int cast, so a distant date cannot wrap to a negative value.
            long seconds = (headers.getDateHeader( "Expires" ) - System.currentTimeMillis()) / 1000;
            // an expiry in the past gives 0, which means delete
            cookie.setMaxAge( (int) Math.max( 0, Math.min( seconds, Integer.MAX_VALUE ) ) );
        }
        catch( RuntimeException e )
        {
            // an unreadable date leaves the cookie without an expiry
        }
    }

    /**
     * Formats the cookie as a Set-Cookie value.
     */
    public static String toString( Cookie cookie )
    {
        // The name and value are written unquoted, exactly as they are.
        StringBuffer buffer = new StringBuffer( cookie.getName() ).append( '=' ).append( cookie.getValue() );

        // A negative max age, the default of -1, means a session cookie with no expires; 0 gives
        // an expires of now, which deletes the cookie.
        if( cookie.getMaxAge() >= 0 )
        {
            MIMEHeaders headers = new MIMEHeaders();
            // 1000L keeps the product in long; in int, any max age above 2147483 seconds (about
            // 24.8 days) would overflow.
            headers.setDateHeader( "Expires", System.currentTimeMillis() + cookie.getMaxAge() * 1000L );
            buffer.append( "; expires=" ).append( headers.getHeader( "Expires" ) );
        }

        if( cookie.getPath() != null )
            buffer.append( "; path=" ).append( cookie.getPath() );

        if( cookie.getDomain() != null )
            buffer.append( "; domain=" ).append( cookie.getDomain() );

        if( cookie.getSecure() )
            buffer.append( "; secure" );

        return buffer.toString();
    }
}
