/*
 * Answers Digest challenges for one client. parseAuthHeader keeps the parameters of a Digest
 * header, and authenticateRealm stores them as the current challenge and resets the nonce count.
 * preAuthenticate then builds the Authorization header for each request from that challenge and
 * the credentials, bumping the count each time. The two synchronized methods share the challenge
 * and the count, so concurrent requests get distinct nc values. The static helpers compute the
 * request digest and parse header parameters.
 */
package electric.http.sessions;

import electric.http.OutboundHTTPRequest;
import electric.security.PasswordCredentials;
import electric.util.Lex;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;
import electric.util.http.IHTTPConstants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;

/**
 * HTTP Digest authentication (RFC 2617, MD5, qop=auth). Keeps the last challenge and the nonce
 * count, so later requests answer it without another 401. Also holds the digest helpers the
 * server's DigestAuthenticator uses.
 */
public final class DigestAuthSession implements IAuthSession, IHTTPConstants
{
    /**
     * Shared by all sessions to make client nonces.
     */
    private static final SecureRandom random = new SecureRandom();

    private PasswordCredentials credentials;
    private Hashtable challenge;   // parameters of the last Digest challenge
    /**
     * Requests sent under the current nonce; reset to 0 when a new challenge is taken.
     */
    private int nonceCount;

    public synchronized void preAuthenticate( XURL host, OutboundHTTPRequest request )
    {
        // Nothing is sent until a Digest challenge has been answered once.
        if( credentials == null || challenge == null )
            return;

        String realm = getRealmName( challenge );
        String nonce = (String) challenge.get( "nonce" );
        String qop = (String) challenge.get( "qop" );
        String opaque = (String) challenge.get( "opaque" );
        // The digest covers the method and URI of this request, so each header is computed anew.
        String uri = request.getRequestURI();
        String password = credentials.password == null ? "" : credentials.password;

        StringBuffer header = new StringBuffer( DIGEST );
        header.append( " username=\"" ).append( credentials.user ).append( "\", realm=\"" ).append( realm );
        header.append( "\", nonce=\"" ).append( nonce ).append( "\", uri=\"" ).append( uri ).append( '"' );

        String response;
        if( qop == null )
            response = getResponse( credentials.user, realm, password, request.getMethod(), uri, nonce, null, null, null );
        else
        {
            String nc = Integer.toHexString( ++nonceCount );
            // Eight hex digits, zero-padded: a count of 26 gives "1a", then "0000001a".
            nc = "00000000".substring( nc.length() ) + nc;
            // A fresh random client nonce per request, in hex.
            String cnonce = Long.toHexString( random.nextLong() );
            response = getResponse( credentials.user, realm, password, request.getMethod(), uri, nonce, nc, cnonce, "auth" );
            // The server needs nc and cnonce to recompute the same digest.
            header.append( ", qop=auth, nc=" ).append( nc ).append( ", cnonce=\"" ).append( cnonce ).append( '"' );
        }

        header.append( ", response=\"" ).append( response ).append( '"' );
        // Opaque is echoed back unchanged, and only when the challenge had one.
        if( opaque != null )
            header.append( ", opaque=\"" ).append( opaque ).append( '"' );

        request.setHeader( AUTHORIZATION, header.toString() );
    }

    public void setCredentials( PasswordCredentials credentials )
    {
        this.credentials = credentials;
    }

    public PasswordCredentials getCredentials()
    {
        return credentials;
    }

    public AuthHeaderData parseAuthHeader( String header )
    {
        Challenge data = new Challenge();
        Hashtable parameters = parseParameters( header );
        data.realmName = getRealmName( parameters );

        // Case is ignored, so "digest realm=..." counts as Digest. For other schemes parameters
        // stays null and authenticateRealm refuses.
        if( header.trim().regionMatches( true, 0, DIGEST, 0, DIGEST.length() ) )
            data.parameters = parameters;

        return data;
    }

    /**
     * Takes the nonce of a Digest challenge and answers it; false for other schemes or without
     * credentials.
     */
    public synchronized boolean authenticateRealm( XURL host, OutboundHTTPRequest request, AuthHeaderData data )
    {
        Hashtable parameters = data instanceof Challenge ? ((Challenge) data).parameters : null;
        // Without a nonce no response can be computed, so the challenge is not taken.
        if( credentials == null || parameters == null || parameters.get( "nonce" ) == null )
            return false;

        challenge = parameters;
        // Restarts the count so the first request under this nonce sends nc=00000001, since
        // preAuthenticate increments before use.
        nonceCount = 0;
        preAuthenticate( host, request );
        return true;
    }

    /**
     * Parses the parameters after the scheme of an authentication header, e.g.
     * 'Digest realm="r", nonce="n"', into lower-case names and unquoted values.
     */
    public static Hashtable parseParameters( String header )
    {
        Hashtable parameters = new Hashtable();
        header = header.trim();
        // The scheme ends at the first space; a header with no space, such as "Basic", yields an
        // empty table.
        int space = header.indexOf( ' ' );
        Lex lex = new Lex( space == -1 ? "" : header.substring( space + 1 ), ",=", Lex.TRIM | Lex.UNQUOTE );

        try
        {
            while( !lex.eof() )
            {
                String name = lex.readToken();
                String value = "";
                // A name without '=' is stored with an empty value.
                if( lex.peek() == '=' )
                {
                    lex.readChar( '=' );
                    value = lex.readToken();
                }

                // Empty names, as between two commas, are dropped; a repeated name keeps its last
                // value.
                if( name.length() > 0 )
                    parameters.put( name.toLowerCase(), value );

                if( lex.peek() == ',' )
                    lex.readChar( ',' );
            }
        }
        catch( IOException e )
        {
            // keeps the parameters read so far
        }

        return parameters;
    }

    static String getRealmName( Hashtable parameters )
    {
        String realm = (String) parameters.get( "realm" );
        return realm == null ? "" : realm;
    }

    /**
     * The request digest of RFC 2617; without qop, the older form of RFC 2069.
     */
    public static String getResponse( String user, String realm, String password, String method, String uri, String nonce, String nc, String cnonce, String qop )
    {
        // HA1 binds the credentials to the realm and HA2 binds the method and URI. The final
        // digest mixes both with the nonce, and with qop it also adds nc, cnonce and qop in that
        // order.
        String ha1 = md5( user + ':' + realm + ':' + password );
        String ha2 = md5( method + ':' + uri );

        if( qop == null )
            return md5( ha1 + ':' + nonce + ':' + ha2 );
        else
            return md5( ha1 + ':' + nonce + ':' + nc + ':' + cnonce + ':' + qop + ':' + ha2 );
    }

    /**
     * The MD5 digest of the UTF-8 text, in lower-case hex.
     */
    public static String md5( String text )
    {
        try
        {
            byte[] digest = MessageDigest.getInstance( "MD5" ).digest( text.getBytes( StandardCharsets.UTF_8 ) );
            StringBuffer hex = new StringBuffer();
            // Each byte becomes two hex digits from its high and low four bits. Masking with 15
            // removes sign extension, so byte -1 gives "ff", and the 16-byte digest always yields
            // 32 characters.
            for( int i = 0; i < digest.length; i++ )
                hex.append( Character.forDigit( (digest[ i ] >> 4) & 15, 16 ) ).append( Character.forDigit( digest[ i ] & 15, 16 ) );

            return hex.toString();
        }
        catch( NoSuchAlgorithmException e )
        {
            throw new IllegalStateException( "MD5 not available" );
        }
    }

    /**
     * A parsed challenge; parameters is null when the scheme is not Digest.
     */
    private static final class Challenge extends AuthHeaderData
    {
        Hashtable parameters;
    }
}
