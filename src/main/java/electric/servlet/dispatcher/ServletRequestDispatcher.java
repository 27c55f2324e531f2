/*
 * Dispatches to a path by building a wrapped request and passing it to Config.service. forward
 * requires an uncommitted response, resets it, services it and then commits it with flushBuffer.
 * include keeps the response, wraps it in a RedirectResponse and neither resets nor flushes it.
 * Both cast to the HTTP interfaces and route failures through checkException.
 */
package electric.servlet.dispatcher;

import electric.servlet.Config;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * this is the ServletContext equivalent to the RequestDispatcher.
 *
 */
public class ServletRequestDispatcher implements RequestDispatcher
{
    private Config config;
    private String path;

    public ServletRequestDispatcher(Config config, String path)
    {
        this.config = config;
        this.path = path;
    }

    public void forward(ServletRequest req, ServletResponse res) throws ServletException, IOException
    {
        // This check must come before reset, which would also throw on a committed response.
        if (res.isCommitted()) throw new IllegalStateException(
                "cannot forward, the response has already been committed");

        //clear out current values
        res.reset();

        // prepare the request not for a general-purpose ServletRequest, but only for an HttpServletRequest
        HttpServletRequest httpServletRequest = (HttpServletRequest) req;
        HttpServletRequest wrappedRequest = prepareRequest(httpServletRequest, path, false);

        try
        {
            config.service(wrappedRequest, res);
        }
        catch (Exception e)
        {
            checkException(e);
        }
        // Committing here ensures the forwarded output is sent and that later reset calls by the
        // caller fail.
        res.flushBuffer();
    }

    public void include(ServletRequest req, ServletResponse res) throws ServletException, IOException
    {
        try
        {
            // wrap the response
            HttpServletResponse httpServletResponse = (HttpServletResponse) res;
            RedirectResponse wrappedResponse = new RedirectResponse(httpServletResponse);

            // prepare the request not for a general-purpose ServletRequest, but only for an HttpServletRequest
            HttpServletRequest httpServletRequest = (HttpServletRequest) req;
            HttpServletRequest wrappedRequest = prepareRequest(httpServletRequest, path, true);

            config.service(wrappedRequest, wrappedResponse);
        }
        catch (Exception e)
        {
            checkException(e);
        }
    }

    /**
     * Assumes path starts with the context path followed by the servlet path that config reports.
     * For example, with context "/app" and a reported servlet path "/s", the path "/app/s/x?y=1"
     * gives pathInfo "/x?y=1" before trimming, and then query "y=1" and pathInfo "/x". A null path
     * wraps the request with no overrides.
     */
    protected HttpServletRequest prepareRequest(HttpServletRequest req, String path, boolean isInclude)
    {
        if (path == null) return new RedirectRequest(req, null, null, null, null);

        electric.servlet.HTTPContext context = config.getContext();
        String contextPath = context.getPath();

        String servletPath = config.getServletPath(path);
        String pathInfo = path.substring((contextPath + servletPath).length());
        String query = null;
        int i = path.indexOf("?");
        // Index 0 is excluded, so a path that starts with "?" carries no query. Any query text
        // is removed from the servlet path and path info computed above.
        if (i > 0)
        {
            query = path.substring(i + 1);
            int j = pathInfo.indexOf("?");
            if (j >= 0) pathInfo = pathInfo.substring(0, j);
            j = servletPath.indexOf("?");
            if (j >= 0) servletPath = servletPath.substring(0, j);
        }
        if (!isInclude)
            return new RedirectRequest(req, contextPath, servletPath, pathInfo, query);
        else
            return new IncludeRedirectRequest(req, contextPath, servletPath, pathInfo, query);
    }

    /**
     * RuntimeException, ServletException and IOException are rethrown unchanged. Any other checked
     * exception is wrapped in a ServletException that keeps it as the cause.
     */
    private void checkException(Exception e) throws ServletException, IOException
    {
        if (e instanceof RuntimeException)
            throw (RuntimeException) e;
        if (e instanceof ServletException)
            throw (ServletException) e;
        if (e instanceof IOException)
            throw (IOException) e;

        throw new ServletException(e.toString(), e);
    }
}
