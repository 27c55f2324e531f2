/*
 * Keeps per-Context arrays of CookieHolder in a static synchronized Hashtable, parses Cookie and
 * Set-Cookie header strings, and formats cookies by version through Cookie0 and Cookie1. Loading
 * the class schedules a CookieReaper on the shared task runner, and the reaper receives the same
 * table. addCookie replaces any cookie with the same name and path, and a max age of 0 stores
 * nothing.
 */
package electric.servlet.cookies;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Lex;
import electric.util.thread.Tasks;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Objects;

import javax.servlet.http.Cookie;

public final class Cookies
{
    /**
     * Interval in milliseconds, used both as the first delay and as the repeat period of the
     * reaper.
     */
    private static final long REAP_CYCLE = 60000;

    private static final Hashtable contextToCookieHolders = new Hashtable();

    static
    {
        initCookieReaper();
    }

    private static void initCookieReaper()
    {
        CookieReaper reaper = new CookieReaper(contextToCookieHolders);
        Tasks.getShared().runAfter(reaper, REAP_CYCLE, "cookie reaper", REAP_CYCLE, false);
    }

    public static synchronized void addCookie(Context context, Cookie cookie)
    {
        // A cookie replaces the one held under its name and path. A max age of 0 means delete, so
        // such a cookie is not stored itself.
        CookieHolder[] holders = (CookieHolder[]) contextToCookieHolders.get(context);
        // i-- makes the loop check the same index again after a removal shifts the array. For
        // example, with holders [a,b,c] and a match at 1, the array becomes [a,c] and index 1 is
        // checked again, now holding c. holders is reassigned so the append below starts from the
        // reduced array.
        for (int i = 0; holders != null && i < holders.length; i++)
        {
            Cookie held = holders[i].cookie;
            if (held.getName().equals(cookie.getName()) && Objects.equals(held.getPath(), cookie.getPath()))
                contextToCookieHolders.put(context, holders = (CookieHolder[]) ArrayUtil.removeElementAt(holders, i--));
        }
        if (cookie.getMaxAge() == 0)
        {
            //delete cookie
            return;
        }
        CookieHolder holder = new CookieHolder(cookie);
        if (holders == null)
        {
            contextToCookieHolders.put(context, new CookieHolder[]{holder});
        }
        else
        {
            contextToCookieHolders.put(context, ArrayUtil.addElement(holders, holder));
        }
    }

    public static CookieHolder[] getCookieHolders(Context context)
    {
        return (CookieHolder[]) contextToCookieHolders.get(context);
    }

    public static Cookie getCookie(Cookie[] cookies, String name)
    {
        if (cookies == null) return null;
        for (int i = 0; i < cookies.length; i++)
        {
            if (cookies[i].getName().equals(name)) return cookies[i];
        }
        return null;
    }

    /**
     * returns null if there was a problem parsing the cookies.
     */
    public static Cookie[] getCookies(String str)
    {
        try
        {
            // Any exception, including one from the parsers, is printed and turned into a null
            // result, so callers must handle null.
            Lex lex = new Lex(str, ";,=", 57);
            lex.skipWhitespace();
            // A leading $Version marks the versioned format. After the version value one more
            // token is consumed before Cookie1 parses the rest.
            if ("$Version".equals(lex.peekString("$Version".length())))
            {
                lex.readToken("$Version");
                lex.readToken("=");
                String version = lex.readToken();
                lex.readToken();
                return Cookie1.getCookies(lex, version);
            }
            else
            {
                return Cookie0.getCookies(lex);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses comma-separated name=value cookies, each optionally followed by ;-separated
     * attributes that Cookie0.parse reads against the url.
     */
    public static Cookie[] getSetCookies(String str, String url) throws IOException
    {
        Cookie[] cookies = new Cookie[0];
        Lex lex = new Lex(str, "=,;", 1);
        while (true)
        {
            String name = lex.readToken();
            lex.readChar('=');
            String value = lex.readToken();
            Cookie cookie = new Cookie(name, value);
            cookies = (Cookie[]) ArrayUtil.addElement(cookies, cookie);
            lex.skipWhitespace();
            if (lex.peek() == ';')
            {
                lex.readChar(';');
                lex.skipWhitespace();
                if (lex.peekString("Version") || lex.peekString("Max-Age"))
                {
                    // If any cookie carries a Version or Max-Age attribute, the whole header
                    // yields an empty array, and cookies already parsed are discarded too.
                    return new Cookie[0];//ignore
                }
                Cookie0.parse(lex, cookie, url);
            }

            if (cookie.getPath() == null)
            {
                int index = url.indexOf('/', url.indexOf("://") + 3);
                if (index == -1) cookie.setPath(url);
                else cookie.setPath(url.substring(0, index));
            }

            if (lex.peek() == ',')
            {
                lex.readChar(',');
                continue;
            }
            else
            {
                return cookies;
            }
        }
    }

    /**
     * formats a cookie according to the version
     */
    public static String toString(Cookie cookie)
    {
        return cookie.getVersion() == 0 ? Cookie0.toString(cookie) :
                Cookie1.toString(cookie);
    }

}
