/*
 * Runs keytool in a child process to make a self-signed RSA key in a PKCS12 store for localhost.
 * It sets the JSSE system properties so the same file is both key store and trust store. It then
 * starts an https server on a free port and binds a Calc through its WSDL. The server is shut down
 * in a finally block.
 */
package electric.server.http;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import electric.registry.Registry;
import electric.soap.Calc;
import electric.soap.ICalc;

/**
 * A SOAP call over https, with a keystore made by keytool for the test; the same store serves
 * as the client's trust store.
 */
public class HttpsTest {
    @Test
    public void soapCallOverHttps() throws Exception {
        File store = new File(Files.createTempDirectory("tls").toFile(), "keystore.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
            "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
            "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
            .redirectErrorStream(true).start();
        // keytool's merged output becomes the failure message if its exit code is not 0.
        assertEquals(new String(keytool.getInputStream().readAllBytes()), 0, keytool.waitFor());
        // These properties are JVM-wide and must be set before HTTP.startup, so the server's SSL
        // setup finds the store.
        System.setProperty("javax.net.ssl.keyStore", store.getPath());
        System.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
        // Using the server's own store as trust store lets the client accept the self-signed
        // certificate.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("sun.SSL.keymanager.type", "PKIX");
        System.setProperty("sun.SSL.trustmanager.type", "PKIX");

        String url = "https://localhost:" + HttpTest.freePort() + "/secure";
        HTTP.startup(url);
        try {
            Registry.publish("calc", new Calc());
            ICalc calc = (ICalc) Registry.bind(url + "/calc.wsdl", ICalc.class);
            assertEquals(5, calc.add(2, 3));
        } finally {
            // Shutting down in finally frees the port even when the call or the assertion fails.
            HTTP.shutdown(url);
        }
    }
}
