package electric.security;

import java.util.Hashtable;

/**
 * Client-side credentials per realm name, offered when a server asks for that realm.
 */
public final class Login
{
    /**
     * Shared by the whole process, so every caller sees the same credentials per realm.
     */
    private static final Hashtable realmToCredentials = new Hashtable();

    public static void setCredentials( String realm, String user, String password )
    {
        // A later call for the same realm replaces the earlier credentials; a null realm makes
        // Hashtable throw.
        realmToCredentials.put( realm, new PasswordCredentials( user, password ) );
    }

    /**
     * the credentials set for the realm, or null
     */
    public static PasswordCredentials getCredentials( String realm )
    {
        return (PasswordCredentials) realmToCredentials.get( realm );
    }
}
