package electric.application;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

import electric.application.tools.NewApp;
import electric.registry.Registry;
import electric.servlet.webinf.WebInf;
import electric.soap.ICalc;
import electric.webserver.WebServers;

/**
 * Hosted mode: the servlet ServletServer, mapped in an application's web.xml, runs the
 * application's services when the platform's own servlet engine starts that web application.
 * The first ServletServer of a JVM starts the application, so this runs in a JVM of its own.
 */
public class HostedTest {
    @Test
    public void hostedServletServerRunsTheApplicationsServices() throws Exception {
        File home = Files.createTempDirectory("hosted").toFile();
        // The application home is set before the install, so the new "hosted" application is
        // created under this temporary directory.
        System.setProperty("electric.apphome", home.getPath());
        NewApp.install("hosted", true);
        File hosted = new File(home, "hosted");
        // This file describes calc by the class to construct. It is how the hosted application
        // comes to publish calc.
        Files.write(new File(hosted, "WEB-INF/services/calc.xml").toPath(),
            "<service><constructor><class>electric.soap.Calc</class></constructor></service>".getBytes());
        int port;
        // Port 0 lets the system choose a free port. The socket is closed again before the web
        // server binds that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WebServers.startWebServer("http://localhost:" + port).addContext("/hosted", new WebInf(hosted.getPath()).getContext(), true);
        String url = "http://localhost:" + port + "/hosted/services/calc.wsdl";
        // The WSDL must answer 200 before binding, so the call below goes to a started
        // application.
        ApplicationTest.await(url, 200);
        // 5 + 6 = 11, computed by the service that the hosted application runs.
        assertEquals(11, ((ICalc) Registry.bind(url, ICalc.class)).add(5, 6));
    }
}
