/*
 * Lets a dispatched request report its own context path, servlet path, path info and query, with
 * each getter falling back to the wrapped request when its field is null. Attribute reads check
 * the local override table first and only then ask the wrapped request.
 */
package electric.servlet.dispatcher;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wraps a request handed on by a RequestDispatcher. The paths and query given here, when not
 * null, replace those of the wrapped request, and overridden attributes shadow its attributes.
 */
public class RedirectRequest extends HttpServletRequestWrapper
{
    private String contextPath;
    private String servletPath;
    private String pathInfo;
    private String queryString;
    private Hashtable attributes = new Hashtable();

    protected RedirectRequest( HttpServletRequest req, String contextPath, String servletPath, String pathInfo, String queryString )
    {
        super( req );
        this.contextPath = contextPath;
        this.servletPath = servletPath;
        this.pathInfo = pathInfo;
        this.queryString = queryString;
    }

    protected void setOverriddenAttribute( String name, Object value )
    {
        // Hashtable rejects a null value, so the value must be non-null; an override cannot be
        // cleared or set to null through this method.
        attributes.put( name, value );
    }

    public String getContextPath()
    {
        // Only null falls through to the wrapped request; an empty string still replaces its
        // value.
        return contextPath != null ? contextPath : super.getContextPath();
    }

    public String getServletPath()
    {
        return servletPath != null ? servletPath : super.getServletPath();
    }

    public String getPathInfo()
    {
        return pathInfo != null ? pathInfo : super.getPathInfo();
    }

    public String getQueryString()
    {
        return queryString != null ? queryString : super.getQueryString();
    }

    public Object getAttribute( String name )
    {
        Object value = attributes.get( name );
        return value != null ? value : super.getAttribute( name );
    }

    public Enumeration getAttributeNames()
    {
        // Override names come first, followed by each wrapped name not already present, so a
        // shadowed name is listed once.
        Vector names = new Vector( attributes.keySet() );
        for( Enumeration e = super.getAttributeNames(); e.hasMoreElements(); )
        {
            Object name = e.nextElement();
            if( !names.contains( name ) )
                names.addElement( name );
        }

        return names.elements();
    }
}
