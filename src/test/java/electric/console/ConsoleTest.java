/*
 * Copies the console web application from the electric home into a temporary folder, rewrites its
 * config.xml and web.xml to use a free port, and starts it with AppLauncher. A separate HTTP
 * server on a second free port publishes a Calc. The test then fetches the console's ESP pages:
 * the WSDL inspector, an invocation built from the inspector's own link, an unreachable WSDL, and
 * parameters that must come back HTML-escaped.
 */
package electric.console;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import electric.application.AppLauncher;
import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.soap.Calc;

/**
 * The console application (a copy of the one in the electric home, on a free port) inspects a
 * published service and invokes one of its methods.
 */
public class ConsoleTest {
    /**
     * Binding port 0 lets the system pick an unused port; closing the socket releases it so a
     * server can bind it next.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void pagesShowTheMethodsOfAServiceAndAnInvocationsResult() throws Exception {
        Path source = new File(System.getProperty("electric.home"), "console").toPath();
        Path console = Files.createTempDirectory("console");
        // Files.walk keeps directory handles open, so the stream is closed by the try. The cast
        // lets a for-each loop run over it.
        try (java.util.stream.Stream<Path> files = Files.walk(source)) {
            // Directories, including the source root, are skipped; each file's parent folder is
            // created in the copy first, so nested paths keep their layout.
            for (Path file : (Iterable<Path>) files::iterator)
                if (!Files.isDirectory(file))
                    Files.copy(file, Files.createDirectories(console.resolve(source.relativize(file)).getParent()).resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        int port = freePort();
        // Every occurrence of the text 8100 in these two files is replaced, so the console listens
        // on the free port.
        for (String name : new String[]{"WEB-INF/config.xml", "WEB-INF/web.xml"}) {
            Path file = console.resolve(name);
            Files.write(file, new String(Files.readAllBytes(file)).replace("8100", String.valueOf(port)).getBytes());
        }
        AppLauncher.startApplication(console.toString());

        // The services get a port of their own, apart from the console's pages.
        String services = "http://localhost:" + freePort() + "/soap";
        HTTP.startup(services);
        Registry.publish("calc", new Calc());
        String wsdl = services + "/calc.wsdl";
        String pages = "http://localhost:" + port + "/";

        // The WSDL URL is passed as a raw query parameter; the inspector loads it and lists its
        // operations.
        String inspector = get(pages + "wsdl.esp?wsdl=" + wsdl);
        for (String method : new String[]{"add", "split", "move", "divide"})
            assertTrue(inspector, inspector.contains(">" + method + "</a>"));
        assertTrue(inspector, inspector.contains("int add( int"));

        // The index comes from the inspector's link for add, so this call follows the page's own
        // numbering; with 2 and 3 the page must print 5 inside pre.
        String invoked = get(pages + "invoke.esp?url=" + wsdl + "&index=" + index(inspector, "add") + "&arg0=2&arg1=3");
        assertTrue(invoked, invoked.contains("<pre>5</pre>"));

        // A fresh free port has no listener, so loading a WSDL from it must fail, and the page
        // shows the error text.
        String wrong = get(pages + "wsdl.esp?wsdl=http://localhost:" + freePort() + "/nothing.wsdl");
        assertTrue(wrong, wrong.contains("Connection refused"));
        // %3C is an encoded '<'; the page must write the wsdl value as &lt; in its back link and
        // must not echo the index value raw.
        String escaped = get(pages + "methodFrameset2.esp?wsdl=a%3Cb&index=1%3C2");
        assertTrue(escaped, escaped.contains("<a href=\"wsdl.esp?wsdl=a&lt;b\">back</a>"));
        assertFalse(escaped, escaped.contains("1<2"));
    }

    /** The index of a method in the inspector's links. */
    private static String index(String page, String method) {
        // Example: if the text before ">add</a>" ends in index=3&wsdl=u", the last "index=" is
        // followed by 3&wsdl=u", and cutting at '&' leaves 3. If the method has no link, indexOf
        // gives -1 and substring throws.
        String link = page.substring(0, page.indexOf(">" + method + "</a>"));
        link = link.substring(link.lastIndexOf("index=") + "index=".length());
        return link.substring(0, link.indexOf('&'));
    }
}
