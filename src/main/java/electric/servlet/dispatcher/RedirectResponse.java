package electric.servlet.dispatcher;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Wraps the response given to an included resource: the body passes through, while changes of
 * status and headers, resets and commits are ignored, as an include requires.
 */
public class RedirectResponse extends HttpServletResponseWrapper
{
    public RedirectResponse( HttpServletResponse res )
    {
        super( res );
    }

    /**
     * Content headers belong to the including response, so the included resource cannot change
     * them.
     */
    public void setContentLength( int length ) {}

    public void setContentType( String type ) {}

    public void setBufferSize( int size ) {}

    /**
     * Flushing is ignored too, so an include can never commit the response.
     */
    public void flushBuffer() {}

    public void reset() {}

    public void resetBuffer() {}

    public void setLocale( Locale locale ) {}

    /**
     * Cookies, errors and redirects from the included resource are dropped silently, not reported.
     */
    public void addCookie( Cookie cookie ) {}

    public void sendError( int sc, String message ) {}

    public void sendError( int sc ) {}

    public void sendRedirect( String location ) {}

    public void setDateHeader( String name, long date ) {}

    public void addDateHeader( String name, long date ) {}

    public void setHeader( String name, String value ) {}

    public void addHeader( String name, String value ) {}

    public void setIntHeader( String name, int value ) {}

    public void addIntHeader( String name, int value ) {}

    public void setStatus( int sc ) {}

    public void setStatus( int sc, String message ) {}
}
