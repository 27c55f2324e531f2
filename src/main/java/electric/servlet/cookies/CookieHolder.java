package electric.servlet.cookies;

import javax.servlet.http.Cookie;

/**
 * A cookie kept by the client, with the time it expires (from its max age when received).
 */
public final class CookieHolder
{
    public Cookie cookie;

    /**
     * When the cookie expires, in milliseconds; -1 for a cookie that lasts the session.
     */
    private final long expires;

    public CookieHolder( Cookie cookie )
    {
        this.cookie = cookie;
        // The multiply is done in long so a large max age cannot overflow int. For example, 3600 s
        // gives now + 3,600,000 ms; 0 expires at once.
        expires = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000L;
    }

    public boolean expired()
    {
        return expires != -1 && System.currentTimeMillis() >= expires;
    }
}
