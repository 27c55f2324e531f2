package electric.security;

import java.util.Hashtable;

/**
 * The realms of this process, by name.
 */
public final class Realms
{
    /**
     * Keyed by realm name; Hashtable throws NullPointerException for a null name or realm.
     */
    private static final Hashtable nameToRealm = new Hashtable();

    /**
     * adds the realm under its name, replacing any realm of the same name
     */
    public static void addRealm( IRealm realm )
    {
        nameToRealm.put( realm.getName(), realm );
    }

    /**
     * the realm with this name, or null
     */
    public static IRealm getRealm( String name )
    {
        // A null name returns null here, because Hashtable.get would throw on it.
        return name == null ? null : (IRealm) nameToRealm.get( name );
    }
}
