/*
 * Runs one demo application for the whole class in a temporary apps home and drives it from
 * outside. It covers the newapp tool, deployment by the tools and by dropping descriptors, enable,
 * disable and undeploy, a servlet and a JSP in its web application, remote deployment, and SOAP
 * calls over a JMS queue. start edits the generated config.xml and web.xml before launching, so
 * all tests share one server, port and queue. Tests that change services poll the WSDL URL's HTTP
 * status, because deployment is picked up by monitors and not at once.
 */
package electric.application;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.RemoteException;

import javax.jms.BytesMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

import electric.application.tools.NewApp;
import electric.registry.Registry;
import electric.soap.ICalc;
import electric.soap.SOAPMessage;
import electric.soap.SOAPReference;
import electric.soap.wsdl.SOAPOperation;
import electric.util.XURL;
import electric.wsdl.WSDL;
import electric.test.Tools;

/**
 * An application made by newapp and run as runapp runs it: deployment by the tools, hot deploy,
 * enable and disable, its web application and its JMS server.
 */
public class ApplicationTest {
    /**
     * Temporary directory passed to the platform as electric.apphome; newapp installs the demo
     * application under it.
     */
    private static File home;
    private static File app;
    /**
     * Base URL of the application's SOAP services, built once the free port is known.
     */
    private static String services;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("apps").toFile();
        // Set before NewApp.install so the application is created under the temporary home, where
        // app points next.
        System.setProperty("electric.apphome", home.getPath());
        // JNDI lookups go to an in-VM, non-persistent ActiveMQ broker, so no separate message
        // server has to run.
        System.setProperty("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        System.setProperty("java.naming.provider.url", "vm://localhost?broker.persistent=false&broker.useJmx=false");
        // Binding port 0 lets the OS pick a free port; the socket is closed again before the
        // server takes the port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        NewApp.install("demo", false);
        app = new File(home, "demo");
        File config = new File(app, "WEB-INF/config.xml");
        // Replaces each 8004 in config.xml with the free port and adds a JMS SOAP server on the
        // dynamic queue demo, with / as its registry path.
        String text = new String(Files.readAllBytes(config.toPath())).replace("8004", String.valueOf(port))
            .replace("</config>", "<jmsSoapServer><url>jms:///dynamicQueues/demo</url><registryPath>/</registryPath></jmsSoapServer></config>");
        Files.write(config.toPath(), text.getBytes());
        File webXml = new File(app, "WEB-INF/web.xml");
        Files.write(webXml.toPath(), new String(Files.readAllBytes(webXml.toPath())).replace("<welcome-file-list>",
            "<servlet><servlet-name>count</servlet-name><servlet-class>electric.server.http.CountServlet</servlet-class></servlet>" +
            "<servlet-mapping><servlet-name>count</servlet-name><url-pattern>/tally/*</url-pattern></servlet-mapping>" +
            "<servlet-mapping><servlet-name>count</servlet-name><url-pattern>/count</url-pattern></servlet-mapping><welcome-file-list>").getBytes());
        services = "http://localhost:" + port + "/demo/services";
        // Launched only after both files are edited, so the running server sees the changes.
        AppLauncher.startApplication(app.getPath());
    }

    static int status(String url) throws Exception {
        // getResponseCode returns error codes such as 404 rather than throwing, which lets await
        // wait for a service to go away.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** Waits for the monitors to pick a change up. */
    static void await(String url, int expected) throws Exception {
        // Polls every 200 ms and fails on the hundredth retry, after about 20 seconds of sleeping.
        for (int i = 0; status(url) != expected; i++) {
            assertTrue(url + " did not answer " + expected, i < 100);
            Thread.sleep(200);
        }
    }

    private static ICalc bind(String path) throws Exception {
        // For example, the path remote/calc binds through services/remote/calc.wsdl.
        return (ICalc) Registry.bind(services + "/" + path + ".wsdl", ICalc.class);
    }

    @Test
    public void newappWritesTheApplicationAndItsUsage() throws Exception {
        String config = new String(Files.readAllBytes(new File(app, "WEB-INF/config.xml").toPath()));
        assertTrue(config, config.contains("<httpSoapServer>"));
        assertTrue(config, config.contains("<webServer>"));
        assertTrue(new File(app, "WEB-INF/services/system/application.xml").exists());
        // Run with no arguments, newapp prints its usage.
        assertTrue(Tools.run("electric.application.tools.NewApp").output.startsWith("usage: newapp"));
    }

    @Test
    public void deployedClassAnswersAndItsWebApplicationRuns() throws Exception {
        // Deploying a class by name writes a descriptor named after the class's local name into
        // WEB-INF/services.
        Tools deploy = Tools.run("electric.application.tools.Deploy", app.getPath(), "electric.soap.Calc");
        assertTrue(deploy.output, new File(app, "WEB-INF/services/Calc.xml").exists());
        // The WSDL answers only once the monitor has deployed the service, so the call waits for
        // it.
        await(services + "/Calc.wsdl", 200);
        assertEquals(5, bind("Calc").add(2, 3));

        try (InputStream in = new URL("http://localhost:" + port + "/demo/count").openStream()) {
            // Expects this to be the servlet's first request in the run, so no other test may call
            // /count.
            assertEquals("count=1 body=0", new String(in.readAllBytes()));
        }
        // one servlet under two mappings answers each with its own paths
        assertEquals("/tally /one", new URL("http://localhost:" + port + "/demo/tally/one").openConnection().getHeaderField("Servlet-Path"));
    }

    @Test
    public void jspPagePrintsAParameterAndAComputedValue() throws Exception {
        Files.write(new File(app, "hello.jsp").toPath(),
            "<%@ page contentType=\"text/plain\" %>hello <%= request.getParameter(\"name\") %>, 6*7=<%= 6 * 7 %>".getBytes());
        try (InputStream in = new URL("http://localhost:" + port + "/demo/hello.jsp?name=jsp").openStream()) {
            // The 42 can only come from the evaluated expression 6 * 7, which shows the page ran
            // and was not served as plain text.
            assertEquals("hello jsp, 6*7=42", new String(in.readAllBytes()).trim());
        }
    }

    @Test
    public void disableEnableAndUndeploy() throws Exception {
        File descriptor = new File(app, "WEB-INF/services/toggle.xml");
        // Writing a descriptor straight into WEB-INF/services deploys it without the tools.
        Files.write(descriptor.toPath(), "<service><constructor><class>electric.soap.Calc</class></constructor></service>".getBytes());
        await(services + "/toggle.wsdl", 200);

        // Each tool run is followed by await, since its effect on the WSDL URL appears only once
        // the monitor notices it.
        Tools.run("electric.application.tools.Disable", app.getPath(), "toggle");
        await(services + "/toggle.wsdl", 404);
        Tools.run("electric.application.tools.Enable", app.getPath(), "toggle");
        await(services + "/toggle.wsdl", 200);
        assertEquals(7, bind("toggle").add(3, 4));
        Tools.run("electric.application.tools.Undeploy", app.getPath(), "toggle");
        await(services + "/toggle.wsdl", 404);
        assertFalse(descriptor.exists());

        File jar = new File(Files.createTempDirectory("jar").toFile(), "empty.jar");
        // Closing a fresh JarOutputStream writes a valid jar with no entries.
        new java.util.jar.JarOutputStream(new java.io.FileOutputStream(jar)).close();
        // Deploy copies the jar into WEB-INF/lib, and Undeploy deletes it by its file name.
        Tools.run("electric.application.tools.Deploy", app.getPath(), jar.getPath());
        assertTrue(new File(app, "WEB-INF/lib/empty.jar").exists());
        Tools.run("electric.application.tools.Undeploy", app.getPath(), "empty.jar");
        assertFalse(new File(app, "WEB-INF/lib/empty.jar").exists());
    }

    @Test
    public void remoteDeployOfADescriptor() throws Exception {
        File descriptor = new File(Files.createTempDirectory("descriptor").toFile(), "calc.xml");
        Files.write(descriptor.toPath(), "<service><constructor><class>electric.soap.Calc</class></constructor></service>".getBytes());
        // Given the services URL instead of the application directory, Deploy sends the descriptor
        // over HTTP, and -p sets the path it is published under.
        Tools deploy = Tools.run("electric.application.tools.Deploy", services, descriptor.getPath(), "-p", "remote/calc");
        // Checking the exit code first makes a failed deployment show its output instead of a
        // later timeout in await.
        assertEquals(deploy.output, 0, deploy.exitCode);
        await(services + "/remote/calc.wsdl", 200);
        assertEquals(9, bind("remote/calc").add(4, 5));
    }

    /** A client reference whose transport is the application's JMS queue. */
    static class JMSReference extends SOAPReference {
        private final QueueSession session;
        private final Queue queue;
        private final String path;

        JMSReference(WSDL wsdl, QueueSession session, Queue queue, String path) throws Exception {
            super(wsdl, new XURL("jms:///" + path));
            this.session = session;
            this.queue = queue;
            this.path = path;
        }

        /**
         * Sends the request bytes to the application queue with a path property naming the service
         * and a new temporary reply queue, then waits up to 20 seconds for the reply.
         */
        public SOAPMessage invoke(SOAPMessage request, SOAPOperation operation, Object[] args, electric.util.Context context) throws RemoteException {
            try {
                Queue replies = session.createTemporaryQueue();
                BytesMessage message = session.createBytesMessage();
                message.writeBytes(request.getBytes());
                message.setStringProperty("path", path);
                message.setJMSReplyTo(replies);
                session.createSender(queue).send(message);
                // receive returns null on timeout, so a missing reply fails at getBodyLength and
                // is wrapped below.
                BytesMessage reply = (BytesMessage) session.createReceiver(replies).receive(20000);
                byte[] bytes = new byte[(int) reply.getBodyLength()];
                reply.readBytes(bytes);
                SOAPMessage response = new SOAPMessage();
                response.setBytes(bytes, false);
                return response;
            } catch (Exception e) {
                // Every failure reaches the caller as RemoteException, the only checked exception
                // invoke declares.
                throw new RemoteException("jms", e);
            }
        }
    }

    @Test
    public void jmsRequestReachesTheService() throws Throwable {
        Files.write(new File(app, "WEB-INF/services/jmscalc.xml").toPath(),
            "<service><constructor><class>electric.soap.Calc</class></constructor></service>".getBytes());
        await(services + "/jmscalc.wsdl", 200);
        // The WSDL is still fetched over HTTP; only the call itself travels through JMS.
        WSDL wsdl = new WSDL(services + "/jmscalc.wsdl", new electric.util.Context(), null);

        InitialContext jndi = new InitialContext();
        // The queue dynamicQueues/demo matches the jmsSoapServer URL added in start.
        QueueConnection connection = ((QueueConnectionFactory) jndi.lookup("QueueConnectionFactory")).createQueueConnection();
        try {
            // A JMS connection delivers nothing to receivers until started, so the reply would
            // never arrive without this.
            connection.start();
            QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            SOAPReference reference = new JMSReference(wsdl, session, (Queue) jndi.lookup("dynamicQueues/demo"), "/jmscalc");
            Method add = ICalc.class.getMethod("add", int.class, int.class);
            // 20 + 22 gives 42, which shows the request reached Calc through the queue.
            assertEquals(42, reference.invoke(add, new Object[]{20, 22}, new electric.util.Context()).getObject());
        } finally {
            // Closing the connection also closes its session and the temporary reply queues it
            // made.
            connection.close();
        }
    }

    private static Object requestFrom(String address) {
        // A dynamic proxy implements HttpServletRequest; getRemoteAddr returns the given address
        // and every other method returns null.
        return java.lang.reflect.Proxy.newProxyInstance(ApplicationTest.class.getClassLoader(),
            new Class[]{javax.servlet.http.HttpServletRequest.class},
            (proxy, method, args) -> method.getName().equals("getRemoteAddr") ? address : null);
    }

    /** Local callers are let through: the deploy tool's calls above come from this machine. */
    @Test
    public void deploymentRefusesRemoteCallersWhileUnlicensed() throws Exception {
        // A new Application on the same directory is called directly, not over HTTP.
        Application application = new Application(app.getPath());
        electric.util.Context thread = electric.util.Context.thread();
        try {
            // The caller is read from the thread context under httpRequest; the refusal must come
            // before the unknown service nothing is looked up.
            thread.setProperty("httpRequest", requestFrom("192.0.2.1"));
            try {
                application.removeService("nothing");
                fail("a remote caller must be refused");
            } catch (electric.application.deployment.DeploymentException e) {
                assertEquals("remote deployment is disabled", e.getMessage());
            }
        } finally {
            // Removed in finally so later code on this thread no longer sees a remote caller.
            thread.removeProperty("httpRequest");
        }
    }
}
