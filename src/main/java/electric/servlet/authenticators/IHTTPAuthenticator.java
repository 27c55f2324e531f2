package electric.servlet.authenticators;

import electric.security.IRealm;
import electric.servlet.InboundHTTPRequest;
import electric.servlet.OutboundHTTPResponse;

import java.io.IOException;

/**
 * A server-side HTTP authentication scheme, used by HTTPContext for guarded paths.
 */
public interface IHTTPAuthenticator
{
    /**
     * the scheme, "BASIC" or "DIGEST"
     */
    String getAuthMethod();

    /**
     * Records a 401 status with a WWW-Authenticate challenge and returns false. The realm may be
     * null.
     */
    boolean requestAuthentication( InboundHTTPRequest request, OutboundHTTPResponse response, IRealm realm ) throws IOException;

    /**
     * Returns the user whose credentials in the Authorization header check out against the realm,
     * and makes it the request's remote user; an empty array otherwise.
     */
    String[] getAuthorizedUsers( InboundHTTPRequest request, IRealm realm, String authorization );
}
