/*
 * Runs the UDDI tool's server in a separate JVM with an inquiry port and a publication port, waits
 * until its admin WSDL answers, and then talks to it through the IAdmin proxy and UDDIClient.
 * start sets the fields inquiry, publication and server, which later calls use, and stop runs in
 * finally. The first test restarts the server on the same data directory and ports to check that
 * saved entries persist. The second uses the shipped home to check name matching, ownership and
 * the unlicensed service limit.
 */
package electric.uddi;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.Test;

import electric.registry.Registry;
import electric.test.Tools;
import electric.uddi.admin.IAdmin;
import electric.uddi.admin.User;
import electric.uddi.client.UDDIClient;

/**
 * The uddi tool's server, run as a separate process and reached through UDDIClient: publishers,
 * saving and finding, errors, assertions, persistence across a restart, and default tModels
 * from config.xml.
 */
public class UddiTest {
    /**
     * Key of the tModel appended to the copied config.xml; fetching it shows that config tModels
     * are loaded.
     */
    private static final String DEFAULT_TMODEL_KEY = "uuid:00000000-0000-0000-0000-00000000beef";

    /**
     * Endpoint base URLs of the current run, set by start.
     */
    private String inquiry;
    private String publication;
    private Process server;

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** An electric home like the shipped one, whose config.xml adds one default tModel. */
    private static File homeWithDefaultTModel() throws Exception {
        // Copies standard.map, application.xml and config.xml from the electric.home WEB-INF into
        // a temporary home, inserting the tModel element just before </config>.
        Path source = new File(System.getProperty("electric.home"), "common/WEB-INF").toPath();
        Path webInf = Files.createDirectories(Files.createTempDirectory("uddihome").resolve("common/WEB-INF"));
        Files.createDirectories(webInf.resolve("maps"));
        Files.copy(source.resolve("maps/standard.map"), webInf.resolve("maps/standard.map"));
        Files.createDirectories(webInf.resolve("services/system"));
        Files.copy(source.resolve("services/system/application.xml"), webInf.resolve("services/system/application.xml"));
        String config = new String(Files.readAllBytes(source.resolve("config.xml")));
        Files.write(webInf.resolve("config.xml"), config.replace("</config>",
            "<tModel tModelKey='" + DEFAULT_TMODEL_KEY + "'><name>default tModel</name></tModel></config>").getBytes());
        // Returns the directory two levels above WEB-INF, the layout expected for electric.home.
        return webInf.getParent().getParent().toFile();
    }

    private void start(File home, File root, int inquiryPort, int publicationPort) throws Exception {
        inquiry = "http://localhost:" + inquiryPort + "/uddi/inquiry";
        publication = "http://localhost:" + publicationPort + "/uddi/publication";
        // -r names the data directory, and -i and -p name the two endpoints; electric.home is
        // passed as a -D argument.
        server = Tools.start("electric.uddi.tools.UDDI", "-Delectric.home=" + home.getPath(), "-r", root.getPath(), "-i", inquiry, "-p", publication);
        // Polls the admin WSDL every 200 ms, where an IOException means the server is not
        // listening yet. The assertion fails after 150 failed tries, about 30 seconds.
        for (int i = 0; ; i++) {
            try {
                if (((HttpURLConnection) new URL(publication + "/admin.wsdl").openConnection()).getResponseCode() == 200)
                    return;
            } catch (java.io.IOException notYet) {
            }
            assertTrue("the uddi server did not start", i < 150);
            Thread.sleep(200);
        }
    }

    private void stop() throws Exception {
        // waitFor ensures the process has exited before a restart reuses its ports and data
        // directory.
        server.destroy();
        server.waitFor();
    }

    /** A client sending the given token cannot publish. */
    private void assertRefused(Authorization token) throws Exception {
        // A client built without user or password, whose private authorization field is set to the
        // given token, so saveBusiness sends exactly that token.
        UDDIClient client = new UDDIClient(inquiry + "/uddi", publication + "/uddi", null, null);
        Field authorization = UDDIClient.class.getDeclaredField("authorization");
        authorization.setAccessible(true);
        authorization.set(client, token);
        try {
            client.saveBusiness(new Business("Intruder"));
            fail("a token the server did not hand out, or took back, must be refused");
        } catch (UDDIException e) {
            assertEquals(10120, e.getErrno());
        }
    }

    @Test
    public void publishFindDeleteAssertAndRestart() throws Exception {
        File home = homeWithDefaultTModel();
        File root = Files.createTempDirectory("uddiroot").toFile();
        int inquiryPort = freePort();
        int publicationPort = freePort();
        start(home, root, inquiryPort, publicationPort);
        try {
            IAdmin admin = (IAdmin) Registry.bind(publication + "/admin.wsdl", IAdmin.class);
            User user = new User("joe", "secret");
            user.setPublish(true);
            // joe is given the publish right before any client publishes as joe.
            admin.saveUser(user);

            UDDIClient client = new UDDIClient(inquiry + "/uddi", publication + "/uddi", "joe", "secret");
            assertFalse(client.isLocal());
            TModel tModel = client.saveTModel(new TModel("quote interface"));
            Business acme = new Business("Acme Corp");
            acme.addCategory(new Category("industry", "tools"));
            Service service = new Service("Quote");
            Binding binding = new Binding();
            binding.setAccessPoint(new AccessPoint("http://acme.example/quote", "http"));
            binding.addTModelInstance(new TModelInstance(tModel.getTModelKey()));
            service.addBinding(binding);
            acme.addService(service);
            // saveBusiness returns the stored business with its assigned key, which later calls
            // need, so acme is replaced by it.
            acme = client.saveBusiness(acme);
            Business beta = client.saveBusiness(new Business("Beta Ltd"));

            // Acme is found three ways: by the name Acme, by the industry/tools category, and by
            // the tModel key its binding refers to.
            assertEquals(1, client.findBusinesses(new Name[]{new Name("Acme")}, null, null, null, null, null).list.length);
            assertEquals(1, client.findBusinesses(null, null, new Category[]{new Category("industry", "tools")}, null, null, null).list.length);
            assertEquals(1, client.findBusinesses(null, null, null, new String[]{tModel.getTModelKey()}, null, null).list.length);
            Business details = client.getBusiness(acme.getBusinessKey());
            assertEquals("http://acme.example/quote", details.getServices()[0].getBindings()[0].getAccessPoint().getURL());
            assertEquals("quote interface", client.getTModel(tModel.getTModelKey()).getName());
            // The tModel from config.xml is readable by key like a saved one.
            assertEquals("default tModel", client.getTModel(DEFAULT_TMODEL_KEY).getName());

            Identifier relation = new Identifier("peer-peer", "peer", "uuid:807A2C6A-EE22-470D-ADC7-E0424A337C03");
            // Both businesses belong to joe, and the report for status:complete counts the
            // assertion.
            Assertion assertion = new Assertion(acme.getBusinessKey(), beta.getBusinessKey(), relation);
            client.addAssertions(new Assertion[]{assertion});
            assertEquals(1, client.getAssertions().list.length);
            assertEquals(1, client.getAssertionStatusReport("status:complete").list.length);
            client.deleteAssertions(new Assertion[]{assertion});
            assertEquals(0, client.getAssertions().list.length);

            try {
                client.getBusiness("no-such-key");
                fail("an unknown key must be refused");
            } catch (UDDIException e) {
                assertEquals(10210, e.getErrno());
            }
            try {
                // A wrong password must fail with some nonzero error code.
                new UDDIClient(inquiry + "/uddi", publication + "/uddi", "joe", "wrong").saveBusiness(new Business("Intruder"));
                fail("a wrong password must be refused");
            } catch (UDDIException e) {
                assertNotEquals(0, e.getErrno());
            }

            // the token tells nothing of the password, one made without the server is refused, and
            // a discarded one is no longer valid
            Authorization token = client.getAuthorization();
            // The Base64-decoded token must not contain the password.
            assertFalse(new String(Base64.getMimeDecoder().decode(token.getToken())).contains("secret"));
            // A token made by hand from user and password, which the server never issued, must be
            // refused.
            assertRefused(new Authorization(Base64.getEncoder().encodeToString("joe|secret".getBytes())));
            client.discardAuthorization();
            // The same token that worked before discardAuthorization is refused afterwards.
            assertRefused(token);

            client.deleteBusiness(beta.getBusinessKey());
            assertEquals(0, client.findBusinesses(new Name[]{new Name("Beta")}, null, null, null, null, null).list.length);
        } finally {
            stop();
        }

        // Same home, data directory and ports, so the restarted server reads what the first run
        // saved.
        start(home, root, inquiryPort, publicationPort);
        try {
            // A client with only the inquiry URL and no credentials is enough for finding.
            UDDIClient client = new UDDIClient(inquiry + "/uddi");
            BusinessInfos found = client.findBusinesses(new Name[]{new Name("Acme")}, null, null, null, null, null);
            assertEquals(1, found.list.length);
            assertEquals("Quote", found.list[0].getServiceInfos()[0].getName());
        } finally {
            stop();
        }
    }

    @Test
    public void findQualifiersQuotasAndOwnership() throws Exception {
        start(new File(System.getProperty("electric.home")), Files.createTempDirectory("uddiroot").toFile(), freePort(), freePort());
        try {
            IAdmin admin = (IAdmin) Registry.bind(publication + "/admin.wsdl", IAdmin.class);
            for (String name : new String[]{"ann", "bob"}) {
                User user = new User(name, "pw");
                user.setPublish(true);
                admin.saveUser(user);
            }
            UDDIClient ann = new UDDIClient(inquiry + "/uddi", publication + "/uddi", "ann", "pw");
            UDDIClient bob = new UDDIClient(inquiry + "/uddi", publication + "/uddi", "bob", "pw");
            Business shop = ann.saveBusiness(new Business("Shop"));
            ann.saveBusiness(new Business("Shopping Mall"));

            // Default matching is a case-insensitive prefix match, so shop finds both Shop and
            // Shopping Mall, and % acts as a wildcard in %hop%. With exactNameMatch and
            // caseSensitiveMatch only Shop matches, and shop matches nothing.
            assertEquals(2, ann.findBusinesses(new Name[]{new Name("shop")}, null, null, null, null, null).list.length);
            assertEquals(2, ann.findBusinesses(new Name[]{new Name("%hop%")}, null, null, null, null, null).list.length);
            Qualifier exact = new Qualifier(new String[]{"exactNameMatch", "caseSensitiveMatch"});
            assertEquals(1, ann.findBusinesses(new Name[]{new Name("Shop")}, null, null, null, null, exact).list.length);
            assertEquals(0, ann.findBusinesses(new Name[]{new Name("shop")}, null, null, null, null, exact).list.length);

            try {
                // bob may publish but does not own ann's Shop, so the server answers 10140.
                bob.deleteBusiness(shop.getBusinessKey());
                fail("only the owner may delete");
            } catch (UDDIException e) {
                assertEquals(10140, e.getErrno());
            }

            // unlicensed, the registry holds five services at most
            Business big = new Business("Big");
            // Six services are one more than the five allowed without a licence, so the save fails
            // with 10160 and no business Big is stored.
            for (int i = 0; i < 6; i++)
                big.addService(new Service("service " + i));
            try {
                ann.saveBusiness(big);
                fail("a sixth service needs a licence");
            } catch (UDDIException e) {
                assertEquals(10160, e.getErrno());
            }
            assertEquals(0, ann.findBusinesses(new Name[]{new Name("Big")}, null, null, null, null, null).list.length);

            admin.deleteUser("bob");
            // After bob is deleted, one user is left.
            assertEquals(1, admin.getUsers().length);
        } finally {
            stop();
        }
    }
}
