package electric.security.guards;

import electric.security.IGuard;
import electric.security.IRealm;

/**
 * <p>A role guard.  This guard assures that the user is in
 * the specified roles according to the realm.</p>
 */

public class Role implements IGuard
{

/**
 * The no-arg constructor leaves this null, and check passes it to the realm as it is.
 */
private String[] roles;
    
public Role() {
}

public Role( String role )
{
    roles = new String[]{ role };
}

public Role( String[] roles )
{
    this.roles = roles;
}

public void check( IRealm realm, String user ) throws SecurityException
{
    // The whole array goes to the realm in a single call. A false result becomes a
    // SecurityException naming the user.
    if ( !realm.isUserInRole( user, roles ) )
    {
        throw new SecurityException(user+" does not have appropriate role");
    }
}
}
