/*
 * Builds a RedirectRequest for an include and records the include target in the
 * javax.servlet.include attributes. The request URI attribute is always taken from the wrapped
 * request. For each other value, a null argument falls back to the wrapped request's own value.
 * The query string attribute is set only when either source has one.
 */
package electric.servlet.dispatcher;

import electric.servlet.IServletConstants;

import javax.servlet.http.HttpServletRequest;

/**
 * Redirects a request to another resource. Used to support RequestDispatchers.
 *
 */
class IncludeRedirectRequest extends RedirectRequest implements IServletConstants
{
    protected IncludeRedirectRequest(HttpServletRequest req, String contextPath, String servletPath, String pathInfo, String queryString)
    {
        super(req, contextPath, servletPath, pathInfo, queryString);
        setOverriddenAttribute("javax.servlet.include.request_uri", req.getRequestURI());
        setOverriddenAttribute("javax.servlet.include.context_path", contextPath == null ? req.getContextPath() : contextPath);
        setOverriddenAttribute("javax.servlet.include.servlet_path", servletPath == null ? req.getServletPath() : servletPath);
        setOverriddenAttribute("javax.servlet.include.path_info", pathInfo == null ? req.getPathInfo() : pathInfo);
        if (queryString != null || req.getQueryString() != null)
        {
            setOverriddenAttribute("javax.servlet.include.query_string", queryString == null ? req.getQueryString() : queryString);
        }
    }
}
