/*
 * Round-trips an Order bean through the literal and encoded readers and writers, comparing fields
 * with checkSame, and checks product start-up and licensing. sample builds a fresh Order on each
 * call, so a test compares two equal but distinct objects. The licensing tests start a separate
 * JVM through run, pass on the class path and electric.home, and read its combined output; one of
 * them runs this class's own main there.
 */
package electric.xml.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;


import org.junit.Test;

import electric.application.Application;
import electric.util.license.Enabler;
import electric.util.product.Product;
import electric.util.product.ProductInfo;
import electric.util.product.ProductUtils;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

/**
 * The data-binding jobs: literal and encoded round trips, and the product start that reads
 * config.xml.
 */
public class BindingTest {
    /**
     * id holds & < >, which must be escaped on the wire; items holds the very Item object in item
     * plus a null, which the encoded test uses to check shared references; notes is a raw
     * ArrayList, and extra, typed Object, holds an Integer.
     */
    private static Order sample() {
        Order order = new Order();
        order.id = "A-1 & <more>";
        order.quantity = 3;
        order.paid = true;
        order.prices = new double[]{1.5, 2.25};
        order.item = new Item();
        order.item.name = "pen";
        order.item.code = 1234567890123L;
        order.items = new Item[]{order.item, null};
        order.notes = new ArrayList(Arrays.asList("a", "b"));
        order.extra = Integer.valueOf(7);
        return order;
    }

    /**
     * items[0] is compared only by name, because the literal reader returns a copy rather than the
     * object in item; items[1] must come back null and the length must stay 2.
     */
    private static void checkSame(Order expected, Order actual) {
        assertEquals(expected.id, actual.id);
        assertEquals(expected.quantity, actual.quantity);
        assertEquals(expected.paid, actual.paid);
        // A delta of 0.0 asks for exact equality, which holds here because 1.5 and 2.25 are exact
        // binary fractions.
        assertArrayEquals(expected.prices, actual.prices, 0.0);
        assertEquals(expected.item.name, actual.item.name);
        assertEquals(expected.item.code, actual.item.code);
        assertEquals(2, actual.items.length);
        assertEquals("pen", actual.items[0].name);
        assertNull(actual.items[1]);
        assertEquals(expected.notes, actual.notes);
        assertEquals(expected.extra, actual.extra);
    }

    @Test
    public void literalRoundTrip() throws Exception {
        LiteralWriter writer = new LiteralWriter("doc");
        writer.writeObject("order", sample());
        String xml = writer.getDocument().toString();
        Order read = (Order) new LiteralReader(new Document(xml.getBytes("UTF-8"))).readObject("order");
        checkSame(sample(), read);
        // In literal form item and items[0] come back as two distinct objects; the encoded test
        // asserts the opposite.
        assertNotSame(read.item, read.items[0]);
        // the Object-typed field needs its runtime type on the wire
        assertTrue(xml, xml.contains("type="));
    }

    @Test
    public void encodedRoundTripKeepsSharedReferences() throws Exception {
        Document envelope = new Document();
        Element body = envelope.newRoot();
        body.setName("Body");
        Element call = body.addElement("call");
        // The writer puts its parts into call and also gets body; after the same Order is written
        // twice, the output must hold an href="#..." reference.
        EncodedWriter writer = new EncodedWriter(call, new Namespaces(electric.xml.io.schema.SchemaProperties.getDefaultSchema()), body);
        Order order = sample();
        writer.writeObject("first", order);
        writer.writeObject("second", order);
        // The cast makes the call use the writeObject overload that takes an Object.
        writer.writeObject("nothing", (Object) null);
        String xml = envelope.toString();
        assertTrue(xml, xml.contains("href=\"#"));

        Document again = new Document(xml.getBytes("UTF-8"));
        Element readBody = again.getRoot();
        // Mirrors the writer: the parts are read from body's first child element, the call element
        // written above.
        EncodedReader reader = new EncodedReader(readBody.getFirstElement(), new Namespaces(electric.xml.io.schema.SchemaProperties.getDefaultSchema()), readBody);
        Order first = (Order) reader.readObject("first");
        Order second = (Order) reader.readObject("second");
        checkSame(order, first);
        // Through the href, both part names must resolve to one Order instance, and the Item
        // shared inside it to one Item.
        assertSame(first, second);
        assertSame(first.item, first.items[0]);
        assertNull(reader.readObject("nothing"));
    }

    @Test
    public void configWithoutProductIsRefused() throws Exception {
        try {
            // A config holding no <product> element must fail with this exact ParseException
            // message.
            ProductUtils.getConfigurator(new Document("<config><log>ERROR</log></config>".getBytes("UTF-8")));
            fail("a config.xml without <product> must not start");
        } catch (ParseException e) {
            assertEquals("product element is missing from config.xml. unable to start product", e.getMessage());
        }
    }

    @Test
    public void activationToolShowsInfoAndRefusesAMadeUpCode() throws Exception {
        // run merges stderr into stdout, so a printed message and an exception's text can both be
        // matched here.
        assertEquals("missing activation information", run(ACTIVATE, "-e").trim());
        // The made-up code and user id must be refused, and the child's output must begin with the
        // exception's class and message.
        String refused = run(ACTIVATE, "-a", "07JE6A-1234-F6C1D-ABCD-12", "-u", "6123614");
        assertTrue(refused, refused.startsWith("java.lang.IllegalStateException: invalid licensing information"));
    }

    @Test
    public void licensedFeatureStaysOffWithoutActivation() throws Exception {
        File app = Files.createTempDirectory("licence").toFile();
        new File(app, "WEB-INF").mkdir();
        String config = new String(Files.readAllBytes(new File(System.getProperty("electric.home"), "common/WEB-INF/config.xml").toPath()), "UTF-8");
        int end = config.lastIndexOf("</config>");
        // The invoke of Application.enable is inserted just before the last </config>, keeping the
        // copied file well formed.
        config = config.substring(0, end) + "<invoke>electric.application.Application.enable</invoke>" + config.substring(end);
        Files.write(new File(app, "WEB-INF/config.xml").toPath(), config.getBytes("UTF-8"));
        String seen = run(BindingTest.class.getName(), app.getPath()).trim();
        // main prints its two flags last; endsWith lets start-up output come first, and 'false
        // false' means neither the invoke nor Enabler with the made-up code turned the feature on.
        assertTrue(seen, seen.endsWith("\nfalse false"));
    }

    /**
     * Starts the product from the application at args[0], whose config.xml invokes
     * Application.enable, then asks Enabler to enable it with a made-up activation code.
     */
    public static void main(String[] args) {
        Product.startup(args[0]);
        // The flag is read before Enabler is called, so the two printed values separate the effect
        // of the config's invoke from that of the activation code.
        boolean byCommand = Application.isEnabled();
        ProductInfo info = Product.getProductConfig().getProductInfo();
        info.setActivationCode("07JE6A-1234-F6C1D-ABCD-12");
        info.setUserId("6123614");
        Enabler.enableFeature("electric.application.Application", info);
        System.out.println(byCommand + " " + Application.isEnabled());
    }

    private static final String ACTIVATE = "electric.util.license.tools.Activate";

    /**
     * Starts mainClass in a new JVM with this JVM's java binary, class path and electric.home; the
     * output is read to its end before waitFor, so the child never blocks on a full pipe. The
     * bytes are decoded with the platform's default charset.
     */
    private static String run(String mainClass, String... args) throws Exception {
        java.util.List<String> command = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Delectric.home=" + System.getProperty("electric.home"), mainClass));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return output;
    }
}
