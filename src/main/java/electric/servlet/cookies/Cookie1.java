/*
 * Turns the name/value pairs of a version 1 Cookie header into servlet Cookie objects, and writes
 * a Cookie back out as a Set-Cookie2 value. getCookies takes pairs from the Lex through
 * Cookie0.readPair until it returns null, and toString quotes every attribute value it writes.
 */
package electric.servlet.cookies;

import electric.util.ArrayUtil;
import electric.util.Lex;

import java.io.IOException;

import javax.servlet.http.Cookie;

/**
 * Version 1 (RFC 2109) cookies: parses a Cookie header after its $Version, and formats
 * Set-Cookie2 values.
 */
public final class Cookie1
{
    /**
     * Parses the cookies that follow "$Version=n;". $Path and $Domain apply to the cookie before
     * them.
     */
    public static Cookie[] getCookies( Lex lex, String version ) throws IOException
    {
        Cookie[] cookies = new Cookie[ 0 ];
        Cookie last = null;
        // The version text is trimmed before parsing, so " 1" gives 1; text that is not a number
        // makes parseInt throw NumberFormatException.
        int number = Integer.parseInt( version.trim() );

        for( String[] pair; (pair = Cookie0.readPair( lex )) != null; )
        {
            if( pair.length == 0 )
                continue;

            if( !pair[ 0 ].startsWith( "$" ) )
            {
                // A name without "$" starts a new cookie. A $Path or $Domain that comes before any
                // cookie is dropped, since last is still null, and any other "$" attribute is
                // ignored.
                last = new Cookie( pair[ 0 ], pair[ 1 ] );
                last.setVersion( number );
                cookies = (Cookie[]) ArrayUtil.addElement( cookies, last );
            }
            else if( last != null && pair[ 0 ].equalsIgnoreCase( "$Path" ) )
                last.setPath( pair[ 1 ] );
            else if( last != null && pair[ 0 ].equalsIgnoreCase( "$Domain" ) )
                last.setDomain( pair[ 1 ] );
        }

        return cookies;
    }

    /**
     * Formats the cookie as a Set-Cookie2 value.
     */
    public static String toString( Cookie cookie )
    {
        StringBuffer buffer = new StringBuffer( cookie.getName() );
        buffer.append( "=\"" ).append( cookie.getValue() ).append( '"' );
        buffer.append( "; Version=\"" ).append( cookie.getVersion() ).append( '"' );

        if( cookie.getComment() != null )
            buffer.append( "; Comment=\"" ).append( cookie.getComment() ).append( '"' );

        if( cookie.getDomain() != null )
            buffer.append( "; Domain=\"" ).append( cookie.getDomain() ).append( '"' );

        // A zero age is written out and only a negative one is left out. Example: name id, value
        // 42, version 1, path / and nothing else set gives id="42"; Version="1"; Path="/".
        if( cookie.getMaxAge() >= 0 )
            buffer.append( "; Max-Age=\"" ).append( cookie.getMaxAge() ).append( '"' );

        if( cookie.getPath() != null )
            buffer.append( "; Path=\"" ).append( cookie.getPath() ).append( '"' );

        if( cookie.getSecure() )
            buffer.append( "; Secure" );

        return buffer.toString();
    }
}
