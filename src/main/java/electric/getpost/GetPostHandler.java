/*
 * Serves the SOAP Get/Post binding by turning an HTTP request path into a registry lookup and a
 * method call. service treats the last path segment as the operation name and everything before it
 * as the registry path of an IService. invoke takes argument values from a POST body or from the
 * query string, and readContent reads exactly the declared body length. The result, or any thrown
 * error other than a RedirectException, is turned into bytes with ArrayUtil.toBytes and sent with
 * status 200. startup must run for ServletServer to know the handler type.
 */
package electric.getpost;

import electric.getpost.wsdl.HTTPWSDLFactory;
import electric.proxy.IReference;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.servlet.util.HTTPServletUtil;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.RedirectException;
import electric.util.Strings;
import electric.util.Value;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.Streams;
import electric.wsdl.WSDL;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP handler to support the SOAP Get/Post binding
 */
public final class GetPostHandler implements IServletHandler, IHTTPConstants
{
    /**
     * A shared empty array for calls that have no query string and no POST body.
     */
    private static final String[] NO_ARGS = new String[ 0 ];
    private ServletContext context;

    /**
      * registers this handler type and the Get/Post WSDL factory.
      */
    public static void startup()
    {
        // register with accepted service handlers
        ServletServer.addHandlerType( GetPostHandler.class );

        // provide the Get/Post binding for WSDL
        WSDL.addFactory( "getpost", new HTTPWSDLFactory() );
    }

    public GetPostHandler(ServletServer server)
    {
        context = server.getServletConfig().getServletContext();
    }

    public boolean service(ServletServer server, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String path = request.getPathInfo();
        path = Strings.splice( server.getRoot(), path == null ? "" : path );
        // Rejects an empty path or a path of one character, such as "/", by returning false so the
        // request is left unhandled here.
        if ( path.length() <= 1 )
            return false;

        // extract method and path
        int index = path.lastIndexOf( '/' );
        if ( index == -1 )
            return false;

        // For example, "/soap/calc/add" gives the method name "add" and the registry path
        // "/soap/calc".
        String methodname = path.substring( index + 1 );
        path = path.substring( 0, index );

        // access target
        Object object = null;
        try
        {
            object = Registry.get( path );
        }
        catch( RegistryException e )
        {
            // A registry lookup failure is treated as "not handled" and is not reported as an
            // error.
            return false;
        }

        if ( !(object instanceof IService) )
          return false;
        IService service = (IService)object;

        // get result object; a failure is sent back as the thrown exception
        Object result = null;
        try
        {
            // invoke with path and operation
            result = invoke( service.getReference(), methodname, request ).getObject();
        }
        catch( RedirectException re )
        {
            // Redirects go back to the servlet layer instead of being serialized as a result.
            throw re;
        }
        catch( Throwable e )
        {
            // The exception itself becomes the response body, so callers get status 200 even when
            // the call fails.
            result = e;
        }

        // get content
        byte data[] = ArrayUtil.toBytes( result );

        // send response
        response.setContentType( "application/octet-stream" );
        response.setStatus( HttpServletResponse.SC_OK );
        // send server header
        response.setHeader("Server", SERVER_TYPE);

        // send all of the content
        HTTPServletUtil.writeContent( request, response, data );

        return true;
    }

    //
    // Internal
    //

    private Value invoke( IReference proxy, String method, HttpServletRequest request ) throws Throwable
    {
        byte[] content = null;
        // A length of -1 means the length is unknown, so the body is not read and only the query
        // string can supply arguments.
        if (request.getContentLength() != -1)
            content = readContent( request.getInputStream(), request.getContentLength() );
        String paramlist = request.getQueryString();
        String[][] parameters = null;
        // A POST body takes priority over the query string, and the body is decoded with the
        // platform default charset.
        if( request.getMethod().equalsIgnoreCase("post") && content != null ){
            String query_string = new String(content);
            parameters = HTTPUtil.getParametersAsArray(query_string);
	    }else if( paramlist == null){
            return proxy.invoke(method, NO_ARGS, new Context());
        }else{
            parameters = HTTPUtil.getParametersAsArray(paramlist);
        }
        String args[] = null;
        args = new String[parameters.length];
        for(int i = 0; i < args.length; i++)
        {
            // Only the second element of each pair is kept, so arguments are passed in request
            // order and their names are dropped.
            args[i] = parameters[i][1];
        }
        // invoke
        return proxy.invoke(method, args, new Context());
    }

    private static byte[] readContent( InputStream input, int length ) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[ 8192 ];
        int remaining = length;
        while( remaining > 0 )
        {
            // Reads at most 8192 bytes per call; a declared length of 10000 needs at least two
            // reads, such as 8192 and then 1808.
            int count = input.read( buffer, 0, Math.min( buffer.length, remaining ) );
            // A stream that ends before the declared length is reached is reported as an
            // EOFException instead of returning a short body.
            if( count == -1 )
                throw new EOFException();
            output.write( buffer, 0, count );
            remaining -= count;
        }
        return output.toByteArray();
    }
}
