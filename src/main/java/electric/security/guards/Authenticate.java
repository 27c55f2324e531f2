/*
 * Lets a request through once it has any authenticated user, ignoring the realm and the user's
 * roles; a null user throws SecurityException.
 */
package electric.security.guards;

import electric.security.IGuard;
import electric.security.IRealm;

/**
 * Passes any authenticated user, whatever its roles.
 */
public class Authenticate implements IGuard
{
    public void check( IRealm realm, String user ) throws SecurityException
    {
        if( user == null )
            throw new SecurityException( "user is not authenticated" );
    }
}
