/*
 * Starts one HTTP server for the whole class on a free loopback port. It serves a temporary
 * document root, a counting servlet and two published calculators, and the tests reach it through
 * the JDK client, raw sockets and the framework's own client. start runs once before all tests and
 * stop shuts the server down by its root URL. The fields root, docBase and context are shared by
 * every test. The realm and auth method set by the authentication tests stay on the shared context
 * afterwards, while the services those tests publish are unpublished in finally.
 */
package electric.server.http;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import electric.http.OutboundHTTPRequest;
import electric.net.socket.SocketServer;
import electric.registry.Registry;
import electric.security.guards.Authenticate;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.servlet.cookies.Cookies;
import electric.soap.CalcException;
import electric.soap.Calc;
import electric.soap.ICalc;
import electric.soap.Spot;
import electric.test.Tools;
import electric.util.Context;

/**
 * The HTTP server, the SOAP endpoints over it, static files, sessions, authentication and https,
 * each through the real server on a free loopback port.
 */
public class HttpTest {
    private static String root;
    /**
     * Temporary directory served as static files, holding the a.txt and sub/index.html that start
     * writes.
     */
    private static File docBase;
    /**
     * Context returned by startup; tests add a servlet, a realm and an auth method to it.
     */
    private static HTTPContext context;

    static int freePort() throws Exception {
        // Port 0 lets the OS choose a free port; try-with-resources closes the socket so the
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // The static-file test depends on these files: a.txt containing hello, and a directory sub
        // whose index.html acts as its welcome file.
        docBase = Files.createTempDirectory("docs").toFile();
        Files.write(new File(docBase, "a.txt").toPath(), "hello".getBytes());
        new File(docBase, "sub").mkdir();
        Files.write(new File(docBase, "sub/index.html").toPath(), "<html>welcome</html>".getBytes());
        // The path /soap is the context path, so a.txt is served at /soap/a.txt, as the raw socket
        // test requests it.
        root = "http://localhost:" + freePort() + "/soap";
        // the JDK's own client keeps up to five idle connections, as many as the server's default
        // keep-alive slots, so the raw keep-alive test below could find none left
        SocketServer.setMaxKeepAlive(20);
        context = HTTP.startup(root, "/", docBase.getPath(), null);
        // Maps /count to CountServlet, which the session, cookie and chunked tests call; its
        // replies read count=N body=M.
        context.addConfig("/count", new Config("count", CountServlet.class.getName()));
        // calc uses the registry's default style while doccalc is published with style document,
        // so the first test covers both bindings over HTTP.
        Registry.publish("calc", new Calc());
        Context literal = new Context();
        literal.setProperty("style", "document");
        Registry.publish("doccalc", new Calc(), ICalc.class, literal);
    }

    @AfterClass
    public static void stop() throws Exception {
        HTTP.shutdown(root);
    }

    /**
     * Every test connection goes through here, so redirects are always followed.
     */
    private static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(root + path).openConnection();
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    /**
     * Reads the whole body as UTF-8 and closes the stream; getInputStream throws for a status of
     * 400 or more, so tests that expect errors read getResponseCode instead.
     */
    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void soapCallsOverHttpForEncodedAndLiteralServices() throws Exception {
        String wsdl = read(open("/calc.wsdl"));
        assertTrue(wsdl, wsdl.contains("definitions"));
        for (String name : new String[]{"calc", "doccalc"}) {
            // Binding to the WSDL URL gives a proxy that sends SOAP messages to the running
            // server.
            ICalc calc = (ICalc) Registry.bind(root + "/" + name + ".wsdl", ICalc.class);
            assertEquals(5, calc.add(2, 3));
            assertArrayEquals(new String[]{"a", "b"}, calc.split("a b"));
            Spot spot = new Spot();
            spot.x = 1;
            // A Spot with x 1 moved by 3 comes back with x 4.
            assertEquals(4, calc.move(spot, 3).x);
            try {
                // Dividing by zero on the server returns as a fault, which the proxy turns back
                // into CalcException with the same message.
                calc.divide(1, 0);
                fail("the fault must be rethrown");
            } catch (CalcException e) {
                assertEquals("divide by zero", e.getMessage());
            }
        }
    }

    @Test
    public void getPostHandlerAnswersAMethodCall() throws Exception {
        // The GET handler maps the query arguments arg0 and arg1 to add(1, 2) and returns the
        // plain result 3.
        assertEquals("3", read(open("/calc/add?arg0=1&arg1=2")));
    }

    @Test
    public void invokeToolAndWsdl2javaOnTheServedWsdl() throws Exception {
        // The Invoke tool reads the WSDL and calls add with string arguments; result = 5 shows
        // they were converted to ints. An unknown operation name yields an error message instead
        // of a call.
        Tools result = Tools.run("electric.proxy.tools.Invoke", root + "/calc.wsdl", "add", "2", "3");
        assertTrue(result.output, result.output.contains("result = 5"));
        Tools unknown = Tools.run("electric.proxy.tools.Invoke", root + "/calc.wsdl", "nosuch", "2");
        assertTrue(unknown.output, unknown.output.contains("could not find operation"));

        File dir = Files.createTempDirectory("served").toFile();
        // Generates Java for the served WSDL in package served; exit code 0 and a CalcHelper
        // source show that generation succeeded.
        Tools wsdl2java = Tools.run("electric.wsdl.tools.WSDL2Java", root + "/calc.wsdl", "-d", dir.getPath() + File.separator, "-o", dir.getPath(), "-p", "served");
        assertEquals(wsdl2java.output, 0, wsdl2java.exitCode);
        assertTrue(new File(dir, "CalcHelper.java").exists());

        // a client in the generated package passes and gets back a bean once it reads the map
        File classes = new File(dir, "classes");
        // The compiler gets the test's own class path, so the generated sources compile against
        // the framework.
        java.util.List<String> javac = new java.util.ArrayList<String>(java.util.Arrays.asList(
            "-cp", System.getProperty("java.class.path"), "-d", classes.getPath()));
        for (File source : dir.listFiles((parent, name) -> name.endsWith(".java")))
            javac.add(source.getPath());
        // Null streams leave compiler messages on the console; 0 means every generated source
        // compiled.
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])));
        // Runs this class's main in a new JVM with the freshly compiled classes first on the class
        // path, passing the generated map file.
        Tools client = Tools.runWith(classes.getPath() + File.pathSeparator + System.getProperty("java.class.path"),
            HttpTest.class.getName(), new File(dir, "Calc.map").getPath());
        // Spot x 1 moved by 10 gives 11. The class name shows that the reply was read into the
        // generated served.Spot, not electric.soap.Spot.
        assertTrue(client.output, client.output.endsWith("served.Spot 11\n"));
    }

    /** The client of the served calc that wsdl2java -p served generated, with its map. */
    public static void main(String[] args) throws Exception {
        // The map must be read before binding, so the reply's Spot is built as served.Spot.
        electric.xml.io.Mappings.readMappings(args[0]);
        // Reflection is needed because the served classes exist only after the test generates and
        // compiles them.
        Object spot = Class.forName("served.Spot").getDeclaredConstructor().newInstance();
        spot.getClass().getField("x").setInt(spot, 1);
        Object calc = Class.forName("served.CalcHelper").getMethod("bind").invoke(null);
        Object moved = calc.getClass().getMethod("move", spot.getClass(), int.class).invoke(calc, spot, 10);
        System.out.println(moved.getClass().getName() + " " + moved.getClass().getField("x").getInt(moved));
    }

    @Test
    public void staticFilesWelcomeFilesMissingFilesAndNotModified() throws Exception {
        HttpURLConnection file = open("/a.txt");
        assertEquals("hello", read(file));
        // The Last-Modified time of the first reply is kept for the conditional request below.
        long modified = file.getLastModified();
        // /sub/ names a directory, so its index.html is served.
        assertTrue(read(open("/sub/")).contains("welcome"));
        assertEquals("text/html", open("/sub/index.html").getContentType());
        assertEquals(404, open("/missing.txt").getResponseCode());

        HttpURLConnection again = open("/a.txt");
        // Asking for changes since one second (1000 ms) after the last modification gets 304 Not
        // Modified.
        again.setIfModifiedSince(modified + 1000);
        assertEquals(304, again.getResponseCode());
        // a servlet's resource paths are relative to the docBase
        assertEquals(new File(docBase, "a.txt").getCanonicalFile(), new File(context.getResource("/a.txt").toURI()).getCanonicalFile());
    }

    @Test
    public void sessionAttributeSurvivesToTheNextRequestOfTheSameClient() throws Exception {
        Context client = new Context();
        String count = root + "/count";
        // OutboundHTTPRequest keeps cookies in the given Context, so the session cookie from the
        // first reply goes with the second and the count reaches 2. A fresh Context starts a new
        // session at 1; body is 0 because a GET has no body.
        assertEquals("count=1 body=0", new String(new OutboundHTTPRequest().get(count, client)));
        assertEquals("count=2 body=0", new String(new OutboundHTTPRequest().get(count, client)));
        assertEquals("count=1 body=0", new String(new OutboundHTTPRequest().get(count, new Context())));
    }

    @Test
    public void laterSetCookieReplacesOrDeletesTheHeldCookie() throws Exception {
        Context client = new Context();
        String url = root + "/count";
        // Two Set-Cookie headers with the same name for the same URL leave one held cookie,
        // carrying the later value 2.
        Cookies.addCookie(client, Cookies.getSetCookies("id=1", url)[0]);
        Cookies.addCookie(client, Cookies.getSetCookies("id=2", url)[0]);
        assertEquals(1, Cookies.getCookieHolders(client).length);
        assertEquals("2", Cookies.getCookieHolders(client)[0].cookie.getValue());
        // An empty value with an expiry in the past removes the held cookie, leaving none.
        Cookies.addCookie(client, Cookies.getSetCookies("id=; expires=Thu, 01 Jan 1970 00:00:00 GMT", url)[0]);
        assertEquals(0, Cookies.getCookieHolders(client).length);
    }

    @Test
    public void chunkedBodiesAndKeepAliveOnOneConnection() throws Exception {
        int port = Integer.parseInt(root.replaceAll(".*:(\\d+)/.*", "$1"));
        try (Socket socket = new Socket("localhost", port)) {
            OutputStream out = socket.getOutputStream();
            // The POST body arrives in chunks of 5 and 6 bytes ended by a zero-size chunk; the
            // servlet must report body=11, the decoded length.
            out.write(("POST /soap/count HTTP/1.1\r\nHost: localhost\r\nTransfer-Encoding: chunked\r\n\r\n" +
                "5\r\nhello\r\n6\r\n world\r\n0\r\n\r\n").getBytes());
            // The second request is written before any reply is read, so it is answered only if
            // the connection stays open after the first. Connection: close makes the server close
            // afterwards, which lets readAllBytes end.
            out.write("GET /soap/a.txt HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n".getBytes());
            out.flush();
            String replies = new String(socket.getInputStream().readAllBytes());
            assertTrue(replies, replies.startsWith("HTTP/1.1 200"));
            assertTrue(replies, replies.contains("body=11"));
            // Searching from index 5 skips the first status line, so finding another proves two
            // responses on one socket; the last body is a.txt's hello.
            assertTrue(replies, replies.indexOf("HTTP/1.1 200", 5) > 0);
            assertTrue(replies, replies.endsWith("hello"));
        }
    }

    /**
     * Installs TestRealm and the given auth method on the shared context and publishes a Calc
     * guarded by Authenticate under secure<method>. It then checks three clients: an anonymous
     * POST gets 401 with a challenge, alice with secret can call add, and a wrong password fails.
     * The service is unpublished in finally, so each method's run publishes afresh.
     */
    private static void checkAuthentication(String method) throws Exception {
        context.setRealm(new TestRealm());
        context.setAuthMethod(method);
        Context guarded = new Context();
        guarded.addProperty("guard", new Authenticate());
        Registry.publish("secure" + method, new Calc(), ICalc.class, guarded);
        try {
            HttpURLConnection anonymous = open("/secure" + method);
            anonymous.setRequestMethod("POST");
            anonymous.setDoOutput(true);
            // Writing a body makes the request a POST before the response code is read.
            anonymous.getOutputStream().write("<x/>".getBytes());
            assertEquals(401, anonymous.getResponseCode());
            assertNotNull(anonymous.getHeaderField("WWW-Authenticate"));

            Context user = new Context();
            // authUser and authPassword in the binding Context are the credentials the proxy
            // sends.
            user.setProperty("authUser", "alice");
            user.setProperty("authPassword", "secret");
            ICalc calc = (ICalc) Registry.bind(root + "/calc.wsdl", ICalc.class, user);
            calc = (ICalc) Registry.bind(root + "/secure" + method + ".wsdl", ICalc.class, user);
            assertEquals(5, calc.add(2, 3));

            Context wrong = new Context();
            wrong.setProperty("authUser", "alice");
            wrong.setProperty("authPassword", "wrong");
            try {
                ((ICalc) Registry.bind(root + "/secure" + method + ".wsdl", ICalc.class, wrong)).add(1, 1);
                fail("a wrong password must be refused");
            } catch (Exception expected) {
            }
        } finally {
            Registry.unpublish("secure" + method);
        }
    }

    @Test
    public void basicAuthentication() throws Exception {
        checkAuthentication("basic");
        // no form login is served, so a guarded path asks for basic
        checkAuthentication("form");
        // alice:secret is sent as Basic credentials, and the WSDL must still be served with 200.
        String header = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes());
        HttpURLConnection wsdl = open("/calc.wsdl");
        wsdl.setRequestProperty("Authorization", header);
        assertEquals(200, wsdl.getResponseCode());
    }

    @Test
    public void digestAuthentication() throws Exception {
        checkAuthentication("digest");
    }

    @Test
    public void shutdownStopsTheServer() throws Exception {
        // A second server on its own port and path, so shutting it down leaves the class's server
        // running.
        String url = "http://localhost:" + freePort() + "/other";
        HTTP.startup(url);
        // Nothing is published at /other/nothing, so a 404 shows the second server is answering.
        assertEquals(404, ((HttpURLConnection) new URL(url + "/nothing").openConnection()).getResponseCode());
        HTTP.shutdown(url);
        int port = Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1"));
        // Connects until one is refused, sleeping 100 ms between tries. The assertion fails on the
        // 21st attempt that is not refused, after about two seconds. A successful connect means
        // the port still listens.
        for (int i = 0; ; i++) {
            try {
                new Socket("localhost", port).close();
            } catch (java.net.ConnectException closed) {
                break;
            } catch (java.net.SocketException closing) {
                // a connection caught in the backlog of the closing listener is reset; try again
            }
            assertTrue("the port must be closed after shutdown", i < 20);
            Thread.sleep(100);
        }
    }
}
