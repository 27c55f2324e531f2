package electric.security;

/**
 * Guards a resource: check throws SecurityException unless the user may pass in the realm.
 */
public interface IGuard
{
    /**
     * Returning without an exception grants access.
     */
    void check( IRealm realm, String user ) throws SecurityException;
}
