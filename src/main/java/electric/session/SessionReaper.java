package electric.session;

import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 * Invalidates the sessions of a table that have been inactive longer than their maximum
 * inactive interval. Run periodically.
 */
public final class SessionReaper implements Runnable
{
    private Hashtable idToSession;

    /**
     * @param idToSession the live table of sessions, keyed by id
     */
    public SessionReaper( Hashtable idToSession )
    {
        this.idToSession = idToSession;
    }

    public void run()
    {
        // The sessions are copied first, so sessions can leave the table while the loop runs.
        HttpSession[] sessions = (HttpSession[]) idToSession.values().toArray( new HttpSession[ 0 ] );
        long now = System.currentTimeMillis();
        for( int i = 0; i < sessions.length; i++ )
        {
            int interval = sessions[ i ].getMaxInactiveInterval();
            // A negative interval never expires. The multiply is done in long; for example, 1800 s
            // allows 1,800,000 ms of inactivity, and only a longer idle time invalidates.
            if( interval >= 0 && now - sessions[ i ].getLastAccessedTime() > interval * 1000L )
            {
                sessions[ i ].invalidate();
            }
        }
    }
}
