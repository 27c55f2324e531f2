/*
 * Walks the shared table that maps each context to an array of CookieHolder and drops the holders
 * whose expiry time has passed, holding the Cookies class lock throughout.
 */
package electric.servlet.cookies;

import electric.util.ArrayUtil;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Drops the expired cookies of every context; run periodically by Cookies.
 */
public final class CookieReaper implements Runnable
{
    private final Hashtable contextToHolders;

    public CookieReaper( Hashtable contextToHolders )
    {
        this.contextToHolders = contextToHolders;
    }

    public void run()
    {
        // the same lock as Cookies.addCookie, so no new holder is lost
        synchronized( Cookies.class )
        {
            // The keys come from a clone, so removing or replacing entries below does not disturb
            // the enumeration.
            for( Enumeration keys = ((Hashtable) contextToHolders.clone()).keys(); keys.hasMoreElements(); )
            {
                Object context = keys.nextElement();
                CookieHolder[] holders = (CookieHolder[]) contextToHolders.get( context );
                CookieHolder[] live = new CookieHolder[ 0 ];

                for( int i = 0; i < holders.length; i++ )
                    if( !holders[ i ].expired() )
                        live = (CookieHolder[]) ArrayUtil.addElement( live, holders[ i ] );

                // A context left with no live cookie loses its entry, and an array with nothing
                // expired is kept as it is rather than replaced.
                if( live.length == 0 )
                    contextToHolders.remove( context );
                else if( live.length < holders.length )
                    contextToHolders.put( context, live );
            }
        }
    }
}
