/*
 * Implements HTTP Digest authentication with nonces that need no stored state to be recognized.
 * requestAuthentication issues a nonce made of the current time in hex plus an MD5 of that time
 * and a per-instance secret. getAuthorizedUsers first checks that the nonce carries a matching
 * MD5. It then recomputes the expected digest response from the realm's password and the header
 * parameters. It accepts the user only if the response matches and the nonce count has risen. The
 * counts table is shared by all requests and is updated only inside the synchronized isFreshCount.
 */
package electric.servlet.authenticators;

import electric.http.sessions.DigestAuthSession;
import electric.security.IRealm;
import electric.servlet.InboundHTTPRequest;
import electric.servlet.OutboundHTTPResponse;
import electric.util.http.IHTTPConstants;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * HTTP Digest authentication (RFC 2617, MD5, qop=auth). Nonces carry their own MD5 check with a
 * secret of this authenticator, and the last nonce count seen for each nonce is kept.
 */
public class DigestAuthenticator implements IHTTPAuthenticator, IHTTPConstants
{
    /**
     * Random per instance, so a nonce issued by one authenticator fails isNonce on another
     * instance or after a restart.
     */
    private final String secret = Long.toHexString( new SecureRandom().nextLong() );
    /**
     * Maps each nonce to the highest nonce count accepted for it; entries are only ever added,
     * never removed.
     */
    private final Hashtable counts = new Hashtable();

    public String getAuthMethod()
    {
        return HttpServletRequest.DIGEST_AUTH;
    }

    public boolean requestAuthentication( InboundHTTPRequest request, OutboundHTTPResponse response, IRealm realm ) throws IOException
    {
        String time = Long.toHexString( System.currentTimeMillis() );
        // The nonce is the hex time, a dash, then the MD5 of "time:secret", which isNonce can
        // check again later.
        String nonce = time + '-' + DigestAuthSession.md5( time + ':' + secret );
        String realmName = realm == null ? "" : realm.getName();

        response.setHeader( WWW_AUTHENTICATE, DIGEST + " realm=\"" + realmName + "\", qop=\"auth\", algorithm=MD5, nonce=\"" + nonce + '"' );
        response.sendError( 401 );
        return false;
    }

    public String[] getAuthorizedUsers( InboundHTTPRequest request, IRealm realm, String authorization )
    {
        Hashtable parameters = DigestAuthSession.parseParameters( authorization );
        String user = (String) parameters.get( "username" );
        String nonce = (String) parameters.get( "nonce" );
        String response = (String) parameters.get( "response" );
        // A missing username or an unknown user leaves the password null, and the request is
        // rejected below.
        String password = user == null ? null : realm.getPassword( user );

        if( password == null || nonce == null || response == null || !isNonce( nonce ) )
            return BasicAuthenticator.NO_USERS;

        String qop = (String) parameters.get( "qop" );
        String expected = DigestAuthSession.getResponse( user, realm.getName(), password, request.getMethod(), (String) parameters.get( "uri" ),
            nonce, (String) parameters.get( "nc" ), (String) parameters.get( "cnonce" ), qop );

        // The count is recorded only after the digest matches, so a request with a wrong response
        // never advances a nonce's count.
        if( !expected.equals( response ) || !isFreshCount( nonce, (String) parameters.get( "nc" ) ) )
            return BasicAuthenticator.NO_USERS;

        request.setRemoteUser( user );
        return new String[]{ user };
    }

    /**
     * true if this authenticator issued the nonce
     */
    private boolean isNonce( String nonce )
    {
        int dash = nonce.indexOf( '-' );
        return dash != -1 && nonce.substring( dash + 1 ).equals( DigestAuthSession.md5( nonce.substring( 0, dash ) + ':' + secret ) );
    }

    /**
     * true if the nonce count is higher than any seen before for this nonce
     */
    private synchronized boolean isFreshCount( String nonce, String nc )
    {
        long count;
        try
        {
            // nc is parsed as hex; a missing nc counts as 1, so a second request reusing the same
            // nonce without nc is refused.
            count = nc == null ? 1 : Long.parseLong( nc, 16 );
        }
        catch( NumberFormatException exception )
        {
            return false;
        }

        Long last = (Long) counts.get( nonce );
        // An equal or lower count is a replay; for example, after nc 00000002 has been accepted,
        // another 00000002 fails.
        if( last != null && last.longValue() >= count )
            return false;

        counts.put( nonce, new Long( count ) );
        return true;
    }
}
