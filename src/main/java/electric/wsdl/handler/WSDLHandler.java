/*
 * Serves the WSDL document of a registered service over HTTP when the request path ends in
 * ".wsdl". The servlet server calls service for each request. A false return declines the request
 * and writes nothing, while true means headers and a body have been written. The path is joined to
 * the server root, cut at '.' by Strings.head, and used as a Registry key whose IService supplies
 * the WSDL.
 */
package electric.wsdl.handler;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.servlet.util.HTTPServletUtil;
import electric.soap.SOAPReference;
import electric.util.Strings;
import electric.util.http.IHTTPConstants;
import electric.util.log.Log;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class WSDLHandler implements IServletHandler, IHTTPConstants
{


    // startup
    //

    public static void startup()
    {
        // Registers this class as a handler type.
        ServletServer.addHandlerType( WSDLHandler.class );
    }

    public WSDLHandler(ServletServer server)
    {
    }

    @Override
	public boolean service(ServletServer server, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // Without a root, request paths cannot be turned into registry keys, so the request is
        // declined.
        if (server.getRoot() == null)
        {
            return false;
        }
        
        byte content[] = null;
        String pathInfo = request.getPathInfo();
        // The suffix test lowercases the path first, so "/Exchange.WSDL" is handled as well.
        if (pathInfo != null && pathInfo.toLowerCase().endsWith(".wsdl"))
        {
            String localPath = Strings.splice( server.getRoot(), pathInfo );         
            if (Log.isLogging(HTTP_EVENT)) Log.log(HTTP_EVENT, "request from "+request.getRemoteHost()+"\n"+request+"\n");
            try
            {
                Object object = Registry.get(Strings.head(localPath, '.'));

                // instanceof is also false for null, so a missing registry entry or a non-service
                // object declines the request instead of failing.
                if (object instanceof IService == false)
                {
                    return false;
                }

                IService service = (IService)object;

                content = service.getWSDL().getDocument().getBytes();
                response.setContentType("text/xml");
                response.setStatus(HttpServletResponse.SC_OK);
            }
            catch (RegistryException rx)
            {
                rx.printStackTrace();
                // A failed registry lookup declines the request, leaving it to other handlers.
                return false;
            }
            catch (Exception x)
            {
                // report the failure to the client as the response body
                x.printStackTrace();
                // Any other failure, such as getWSDL or getDocument throwing, still counts as
                // handled: execution falls through to the header and write steps below with a 404
                // plain-text body.
                content = "wsdl not available".getBytes();
                response.setContentType("text/plain");
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            }
         
            // These headers are set on both the success and the 404 responses.
            if (SOAPReference.getOptimize())
            {
                response.setHeader("Optimizable", "true");
            }
            response.setHeader("Server", SERVER_TYPE );
            HTTPServletUtil.writeContent(request, response, content);
            return true;
        }
        else
        {
            return false;
        }
    }
}
