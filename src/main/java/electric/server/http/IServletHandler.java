package electric.server.http;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A handler that ServletServer offers each request to before its HTTP GET servlet. Handler
 * types are registered with ServletServer.addHandlerType and need a public constructor taking
 * the ServletServer.
 */
public interface IServletHandler
{
    /**
     * @return true if the request was handled
     */
    public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response ) throws IOException;
}
