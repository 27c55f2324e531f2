/*
 * Holds one session's attributes and times for an HTTPContext. The id is built once at
 * construction. accessed() is called for each request that presents the session and updates the
 * last access time and clears the new flag. invalidate() takes the session out of its context's
 * table by id. The access time and the new flag are read and written under the session's lock.
 */
package electric.servlet.sessions;

import electric.servlet.HTTPContext;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * A server-side session of an HTTPContext, found again through the session cookie.
 */
public final class HTTPSession implements HttpSession
{
    /**
     * One generator shared by every session for the random part of the id.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * in seconds
     */
    private static int defaultTimeout = 1800;

    private HTTPContext context;
    private String id;
    private long creationTime = System.currentTimeMillis();
    private long lastAccessedTime = creationTime;
    /**
     * The default is copied when the session is built, so a later setDefaultTimeout affects only
     * sessions created after it. SessionReaper skips negative intervals, so a session with one is
     * never reaped for inactivity.
     */
    private int maxInactiveInterval = defaultTimeout;
    private boolean isNew = true;
    private Hashtable attributes = new Hashtable();

    public HTTPSession( HTTPContext context )
    {
        this.context = context;
        // The mask clears the sign bit so the hex has no minus sign, and the creation time is
        // appended in hex. Example: a masked value of 255 and a time of 4096 ms give "ff1000".
        id = Long.toHexString( random.nextLong() & Long.MAX_VALUE ) + Long.toHexString( creationTime );
    }

    /**
     * @param timeout the session timeout in seconds for new sessions, negative for none
     */
    public static void setDefaultTimeout( int timeout )
    {
        defaultTimeout = timeout;
    }

    public static int getDefaultTimeout()
    {
        return defaultTimeout;
    }

    /**
     * records an access by a request that presented this session
     */
    public synchronized void accessed()
    {
        lastAccessedTime = System.currentTimeMillis();
        isNew = false;
    }

    public String getId()
    {
        return id;
    }

    public long getCreationTime()
    {
        return creationTime;
    }

    public synchronized long getLastAccessedTime()
    {
        return lastAccessedTime;
    }

    public ServletContext getServletContext()
    {
        return context;
    }

    public void setMaxInactiveInterval( int interval )
    {
        maxInactiveInterval = interval;
    }

    public int getMaxInactiveInterval()
    {
        return maxInactiveInterval;
    }

    /**
     * @deprecated
     */
    public HttpSessionContext getSessionContext()
    {
        return null;
    }

    public Object getAttribute( String name )
    {
        return attributes.get( name );
    }

    public Object getValue( String name )
    {
        return getAttribute( name );
    }

    public Enumeration getAttributeNames()
    {
        return attributes.keys();
    }

    public String[] getValueNames()
    {
        return (String[]) attributes.keySet().toArray( new String[ 0 ] );
    }

    public void setAttribute( String name, Object value )
    {
        // A null value removes the name, which also keeps nulls out of the Hashtable.
        if( value == null )
            attributes.remove( name );
        else
            attributes.put( name, value );
    }

    public void putValue( String name, Object value )
    {
        setAttribute( name, value );
    }

    public void removeAttribute( String name )
    {
        attributes.remove( name );
    }

    public void removeValue( String name )
    {
        removeAttribute( name );
    }

    public void invalidate()
    {
        context.removeSession( id );
        attributes.clear();
    }

    public synchronized boolean isNew()
    {
        return isNew;
    }
}
