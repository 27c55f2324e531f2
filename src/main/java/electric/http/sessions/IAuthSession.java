package electric.http.sessions;

import electric.http.OutboundHTTPRequest;
import electric.security.PasswordCredentials;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;

/**
 * The client's state for one HTTP authentication scheme: its credentials and what it learned from
 * the server's challenges. Kept in the call context under "authSessionState".
 */
public interface IAuthSession
{
    /**
     * Adds an Authorization header when the session already knows enough to answer.
     */
    void preAuthenticate( XURL host, OutboundHTTPRequest request );

    /**
     * With null credentials, BasicAuthSession and DigestAuthSession add no Authorization header.
     */
    void setCredentials( PasswordCredentials credentials );

    PasswordCredentials getCredentials();

    /**
     * Parses a WWW-Authenticate header; the realm name is never null.
     */
    AuthHeaderData parseAuthHeader( String header );

    /**
     * Answers the challenge by adding an Authorization header; false when it cannot.
     */
    boolean authenticateRealm( XURL host, OutboundHTTPRequest request, AuthHeaderData data );
}
