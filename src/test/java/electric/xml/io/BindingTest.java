package electric.xml.io;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;


import org.junit.Test;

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

    private static void checkSame(Order expected, Order actual) {
        assertEquals(expected.id, actual.id);
        assertEquals(expected.quantity, actual.quantity);
        assertEquals(expected.paid, actual.paid);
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
        EncodedWriter writer = new EncodedWriter(call, new Namespaces(electric.xml.io.schema.SchemaProperties.getDefaultSchema()), body);
        Order order = sample();
        writer.writeObject("first", order);
        writer.writeObject("second", order);
        writer.writeObject("nothing", (Object) null);
        String xml = envelope.toString();
        assertTrue(xml, xml.contains("href=\"#"));

        Document again = new Document(xml.getBytes("UTF-8"));
        Element readBody = again.getRoot();
        EncodedReader reader = new EncodedReader(readBody.getFirstElement(), new Namespaces(electric.xml.io.schema.SchemaProperties.getDefaultSchema()), readBody);
        Order first = (Order) reader.readObject("first");
        Order second = (Order) reader.readObject("second");
        checkSame(order, first);
        assertSame(first, second);
        assertSame(first.item, first.items[0]);
        assertNull(reader.readObject("nothing"));
    }

    @Test
    public void configWithoutProductIsRefused() throws Exception {
        try {
            ProductUtils.getConfigurator(new Document("<config><log>ERROR</log></config>".getBytes("UTF-8")));
            fail("a config.xml without <product> must not start");
        } catch (ParseException e) {
            assertEquals("product element is missing from config.xml. unable to start product", e.getMessage());
        }
    }

    @Test
    public void activationToolShowsInfoAndRefusesAMadeUpCode() throws Exception {
        assertEquals("missing activation information", run("-e").trim());
        String refused = run("-a", "07JE6A-1234-F6C1D-ABCD-12", "-u", "6123614");
        assertTrue(refused, refused.startsWith("java.lang.IllegalStateException: invalid licensing information"));
    }

    private static String run(String... args) throws Exception {
        java.util.List<String> command = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Delectric.home=" + System.getProperty("electric.home"), "electric.util.license.tools.Activate"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return output;
    }
}
