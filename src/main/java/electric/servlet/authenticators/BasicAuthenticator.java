/*
 * Implements HTTP Basic authentication. requestAuthentication challenges with a 401 that names the
 * realm. getAuthorizedUsers decodes the Authorization header, splits it into user and password,
 * and compares the password with the realm's stored one. It returns the user in a one-element
 * array, or the shared empty NO_USERS array.
 */
package electric.servlet.authenticators;

import electric.security.IRealm;
import electric.servlet.InboundHTTPRequest;
import electric.servlet.OutboundHTTPResponse;
import electric.util.Base64;
import electric.util.http.IHTTPConstants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * HTTP Basic authentication: the user and password come Base64 encoded and are checked against
 * the realm's password.
 */
public class BasicAuthenticator implements IHTTPAuthenticator, IHTTPConstants
{
    static final String[] NO_USERS = new String[ 0 ];

    public String getAuthMethod()
    {
        return HttpServletRequest.BASIC_AUTH;
    }

    public boolean requestAuthentication( InboundHTTPRequest request, OutboundHTTPResponse response, IRealm realm ) throws IOException
    {
        // An absent realm still gets a challenge, with an empty realm name.
        response.setHeader( WWW_AUTHENTICATE, BASIC + " realm=\"" + (realm == null ? "" : realm.getName()) + '"' );
        response.sendError( 401 );
        return false;
    }

    public String[] getAuthorizedUsers( InboundHTTPRequest request, IRealm realm, String authorization )
    {
        String userAndPassword;
        try
        {
            // Skips the scheme word by its length before decoding, so "Basic <base64>" leaves only
            // the encoded text; malformed Base64 throws IllegalArgumentException, caught below.
            userAndPassword = new String( Base64.fromBase64( authorization.trim().substring( BASIC.length() ).trim() ), StandardCharsets.UTF_8 );
        }
        catch( IllegalArgumentException e )
        {
            return NO_USERS;
        }

        // Splitting at the first colon lets the password contain colons, while the user name
        // cannot.
        int colon = userAndPassword.indexOf( ':' );
        if( colon == -1 )
            return NO_USERS;

        String user = userAndPassword.substring( 0, colon );
        // An unknown user yields a null password and is rejected just like a wrong password.
        String password = realm.getPassword( user );
        if( password == null || !password.equals( userAndPassword.substring( colon + 1 ) ) )
            return NO_USERS;

        request.setRemoteUser( user );
        return new String[]{ user };
    }
}
