/*
 * Turns one set of credentials into a Basic Authorization header. authenticateRealm adds it when a
 * 401 challenge is answered, and preAuthenticate adds the same header to each later request. Only
 * the realm name is taken from a challenge.
 */
package electric.http.sessions;

import electric.http.OutboundHTTPRequest;
import electric.security.PasswordCredentials;
import electric.util.Base64;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;
import electric.util.http.IHTTPConstants;

import java.nio.charset.StandardCharsets;

/**
 * HTTP Basic authentication: sends the user and password, Base64 encoded, with every request once
 * they are known.
 */
public final class BasicAuthSession implements IAuthSession, IHTTPConstants
{
    private PasswordCredentials credentials;

    public void preAuthenticate( XURL host, OutboundHTTPRequest request )
    {
        if( credentials == null )
            return;

        // A null password is sent as empty, so user "a" encodes the text "a:".
        String password = credentials.password == null ? "" : credentials.password;
        byte[] bytes = (credentials.user + ':' + password).getBytes( StandardCharsets.UTF_8 );
        request.setHeader( AUTHORIZATION, BASIC + ' ' + Base64.toBase64( bytes ) );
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
        AuthHeaderData data = new AuthHeaderData();
        // Uses the Digest parameter parser, which skips the scheme word; the realm is "" when the
        // challenge has none.
        data.realmName = DigestAuthSession.getRealmName( DigestAuthSession.parseParameters( header ) );
        return data;
    }

    public boolean authenticateRealm( XURL host, OutboundHTTPRequest request, AuthHeaderData data )
    {
        preAuthenticate( host, request );
        // True just when credentials exist; the challenge data is not looked at.
        return credentials != null;
    }
}
