/*
 * A test servlet that counts the requests of a session and, for chunked requests, the bytes of the
 * body. It reports both as text, and puts the servlet path and path info it saw in a response
 * header.
 */
package electric.server.http;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Counts the requests of a session in a session attribute; a header tells the paths it saw. */
public class CountServlet extends HttpServlet {
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession(true);
        Integer count = (Integer) session.getAttribute("count");
        // No attribute means this is the first request of the session, so the count starts at 1.
        count = count == null ? 1 : count + 1;
        session.setAttribute("count", count);
        int length = 0;
        // Only chunked bodies are read and counted; any other request reports body=0 whatever it
        // sent.
        if ("chunked".equals(request.getHeader("Transfer-Encoding")))
            while (request.getInputStream().read() != -1)
                length++;
        response.setContentType("text/plain");
        // A missing path info is concatenated as the text null.
        response.setHeader("Servlet-Path", request.getServletPath() + " " + request.getPathInfo());
        response.getWriter().print("count=" + count + " body=" + length);
    }
}
