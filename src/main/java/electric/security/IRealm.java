package electric.security;

import java.security.Principal;

/**
 * A named store of users, their passwords and their roles, registered with Realms.
 */
public interface IRealm
{
    /**
     * the name under which Realms keeps this realm
     */
    String getName();

    /**
     * the password of the user, or null if the user is unknown. Authenticators check a Basic
     * password against it, or compute a Digest response from it.
     */
    String getPassword( String user );

    /**
     * true if the user has at least one of the roles
     */
    boolean isUserInRole( String user, String[] roles );

    /**
     * the principal of the user, or null if the user is unknown
     */
    Principal getPrincipal( String user );
}
