/*
 * Exercises the SOAP stack inside one JVM. Services are published in the Registry and called
 * either through a bound proxy or through a LocalReference, which copies the request bytes into
 * SOAPHandler and copies the reply bytes back, so both directions of serialization run without a
 * network. Each reference is built from the WSDL the published service generates, and call picks
 * the ICalc method by name. Other tests parse and write back a hand-written WSDL, and run
 * Java2WSDL, WSDL2Java and Holder as tools, compiling their output with the system compiler.
 */
package electric.soap;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.RemoteException;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.service.IService;
import electric.soap.wsdl.SOAPOperation;
import electric.test.Tools;
import electric.util.Context;
import electric.util.XURL;
import electric.util.holder.intInOut;
import electric.util.holder.java.lang.StringOut;
import electric.util.product.Product;
import electric.wsdl.WSDL;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XPath;

/**
 * Publishing and binding in process, SOAP messages through SOAPHandler, and the WSDL and holder
 * tools.
 */
public class SoapTest {
    @BeforeClass
    public static void start() {
        // Product.startup must run before anything is published or bound.
        Product.startup();
    }

    @Test
    public void publishBindCallAndUnpublish() throws Exception {
        Registry.publish("local/calc", new Calc());
        // Binding a local path with an interface returns an in-process proxy.
        ICalc calc = (ICalc) Registry.bind("local/calc", ICalc.class);
        assertEquals(5, calc.add(2, 3));
        assertArrayEquals(new String[]{"a", "b"}, calc.split("a b"));
        try {
            calc.divide(1, 0);
            fail("the service's exception must reach the caller");
        } catch (CalcException e) {
            assertEquals("divide by zero", e.getMessage());
        }
        // The same entry is found with or without a leading slash.
        assertSame(Registry.get("local/calc"), Registry.get("/local/calc"));
        Registry.unpublish("local/calc");
        try {
            // Once unpublished, the path no longer binds, and bind throws RegistryException.
            Registry.bind("local/calc", ICalc.class);
            fail("an unpublished path must not bind");
        } catch (RegistryException expected) {
        }
    }

    /** A reference whose transport hands the request's bytes to SOAPHandler in this process. */
    static class LocalReference extends SOAPReference {
        /**
         * Registry path of the target service; invoke looks it up on every call, so the service
         * must still be published then.
         */
        private final String path;

        LocalReference(WSDL wsdl, String path) throws Exception {
            // The XURL only names an endpoint for the reference; invoke below never opens a
            // connection to it.
            super(wsdl, new XURL("http://localhost/" + path));
            this.path = path;
        }

        /**
         * Replaces the transport. The request is copied into a new SOAPMessage from its bytes, so
         * the handler parses what would cross the wire rather than the caller's objects, and the
         * reply is copied the same way before the caller decodes it. Any failure is wrapped in a
         * RemoteException with the message local.
         */
        public SOAPMessage invoke(SOAPMessage request, SOAPOperation operation, Object[] args, Context context) throws RemoteException {
            try {
                SOAPMessage wire = new SOAPMessage();
                wire.setBytes(request.getBytes(), request.isOptimized());
                SOAPMessage response = new SOAPHandler().invoke(wire, Registry.get(path), path, null);
                SOAPMessage back = new SOAPMessage();
                back.setBytes(response.getBytes(), response.isOptimized());
                return back;
            } catch (Exception e) {
                throw new RemoteException("local", e);
            }
        }
    }

    /**
     * Publishes a Calc under path with the given style, rpc or document, exposing only ICalc, and
     * returns a local reference built from its WSDL.
     */
    private static SOAPReference publish(String path, String style) throws Exception {
        Context context = new Context();
        context.setProperty("style", style);
        Registry.publish(path, new Calc(), ICalc.class, context);
        return reference(path);
    }

    /** A reference to the published service at path, through its WSDL. */
    private static SOAPReference reference(String path) throws Exception {
        // The service's generated WSDL is turned into bytes and parsed again, so the reference
        // knows only what that document describes.
        byte[] wsdl = ((IService) Registry.get(path)).getWSDL().getDocument().getBytes();
        return new LocalReference(new WSDL("http://localhost/" + path + ".wsdl", new Context(), new Document(wsdl), null), path);
    }

    /**
     * Matches on the name alone, so among overloads the first one listed by getMethods is used; no
     * match throws NoSuchMethodException.
     */
    private static Object call(SOAPReference reference, String name, Object... args) throws Throwable {
        for (Method method : ICalc.class.getMethods())
            if (method.getName().equals(name))
                return reference.invoke(method, args, new Context()).getObject();
        throw new NoSuchMethodException(name);
    }

    private static void checkCalls(SOAPReference reference) throws Throwable {
        assertEquals(5, call(reference, "add", 2, 3));
        // The second token <&> must come back intact, so XML special characters are escaped and
        // unescaped correctly.
        assertArrayEquals(new String[]{"x", "<&>"}, (String[]) call(reference, "split", "x <&>"));
        Spot spot = new Spot();
        spot.x = 1;
        spot.y = 2;
        // Spot (1, 2) moved by 5 must return (6, 2); y passes through unchanged.
        Spot moved = (Spot) call(reference, "move", spot, 5);
        assertEquals(6, moved.x);
        assertEquals(2, moved.y);
        try {
            call(reference, "divide", 1.0, 0.0);
            fail("a fault must be rethrown");
        } catch (CalcException e) {
            assertEquals("divide by zero", e.getMessage());
        }
    }

    @Test
    public void rpcEncodedMessagesThroughHandler() throws Throwable {
        SOAPReference reference = publish("soap/rpc", "rpc");
        checkCalls(reference);

        // swap takes an in-out int holder, an int and an out String holder. With 7 and 5 it
        // returns 12, puts 5 in the in-out holder and "was 7" in the out holder, so both holder
        // kinds are filled from the response.
        intInOut inOut = new intInOut(7);
        StringOut out = new StringOut();
        assertEquals(12, call(reference, "swap", inOut, 5, out));
        assertEquals(5, inOut.value);
        assertEquals("was 7", out.value);
    }

    @Test
    public void documentLiteralMessagesThroughHandler() throws Throwable {
        checkCalls(publish("soap/document", "document"));

        // a class whose class file cannot be read back, as for one defined from bytes
        byte[] bytes = Calc.class.getResourceAsStream("Calc.class").readAllBytes();
        // This loader defines Calc itself from the copied bytes and returns null for any resource
        // path ending in /Calc.class. Every other class comes from the parent loader, so ICalc is
        // the same type on both sides.
        ClassLoader hiding = new ClassLoader(SoapTest.class.getClassLoader()) {
            public URL getResource(String name) {
                return name.endsWith("/Calc.class") ? null : super.getResource(name);
            }

            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(Calc.class.getName()))
                    return super.loadClass(name, resolve);
                // findLoadedClass makes later loads return the same class, since defining a name
                // twice in one loader throws LinkageError.
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : defineClass(name, bytes, 0, bytes.length);
            }
        };
        Context context = new Context();
        context.setProperty("style", "document");
        // Published with no interface, so the service is described from the hidden class itself;
        // add must still work through the WSDL-built reference.
        Registry.publish("soap/hidden", hiding.loadClass(Calc.class.getName()).getDeclaredConstructor().newInstance(), context);
        assertEquals(5, call(reference("soap/hidden"), "add", 2, 3));
    }

    @Test
    public void wsdlWrittenBackKeepsOccurrencesAndEachPartsContentTypes() throws Exception {
        // An Order type with an optional, repeating line and an optional, nillable gift, plus an
        // rpc operation whose input is multipart MIME with a picture part of type image/gif and a
        // note part of type text/plain.
        String wsdl = "<definitions targetNamespace='urn:shop' xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:tns='urn:shop'"
            + " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
            + " xmlns:mime='http://schemas.xmlsoap.org/wsdl/mime/'>"
            + "<types><xsd:schema targetNamespace='urn:shop'><xsd:complexType name='Order'><xsd:sequence>"
            + "<xsd:element name='line' minOccurs='0' maxOccurs='unbounded'><xsd:complexType><xsd:sequence>"
            + "<xsd:element name='sku' type='xsd:string'/></xsd:sequence></xsd:complexType></xsd:element>"
            + "<xsd:element name='gift' minOccurs='0' nillable='true'><xsd:complexType><xsd:sequence>"
            + "<xsd:element name='to' type='xsd:string'/></xsd:sequence></xsd:complexType></xsd:element>"
            + "</xsd:sequence></xsd:complexType></xsd:schema></types>"
            + "<message name='sendIn'><part name='order' type='tns:Order'/><part name='picture' type='xsd:base64Binary'/>"
            + "<part name='note' type='xsd:base64Binary'/></message>"
            + "<portType name='IShop'><operation name='send'><input message='tns:sendIn'/></operation></portType>"
            + "<binding name='ShopBinding' type='tns:IShop'><soap:binding style='rpc' transport='http://schemas.xmlsoap.org/soap/http'/>"
            + "<operation name='send'><soap:operation soapAction='send'/><input><mime:multipartRelated>"
            + "<mime:part><soap:body use='literal' namespace='urn:shop'/></mime:part>"
            + "<mime:part><mime:content part='picture' type='image/gif'/></mime:part>"
            + "<mime:part><mime:content part='note' type='text/plain'/></mime:part>"
            + "</mime:multipartRelated></input></operation></binding></definitions>";
        // getDocument writes the parsed WSDL back out. The checks below confirm that minOccurs,
        // maxOccurs and nillable survive, and that each MIME part keeps its own content type.
        Document written = new WSDL("shop.wsdl", new Context(), new Document(wsdl.getBytes("UTF-8")), null).getDocument();
        Element line = written.getElement(new XPath("//element[@name='line']"));
        assertEquals("0", line.getAttributeValue("minOccurs"));
        assertEquals("unbounded", line.getAttributeValue("maxOccurs"));
        assertEquals("true", written.getElement(new XPath("//element[@name='gift']")).getAttributeValue("nillable"));
        assertEquals("image/gif", written.getElement(new XPath("//content[@part='picture']")).getAttributeValue("type"));
        assertEquals("text/plain", written.getElement(new XPath("//content[@part='note']")).getAttributeValue("type"));
    }

    @Test
    public void java2wsdlWritesWsdlThatWsdl2javaTurnsIntoJava() throws Exception {
        File dir = Files.createTempDirectory("wsdl").toFile();
        // Three Java2WSDL runs: no flag, -l and -g, each into a directory named encoded, l or g.
        String[][] modes = {{}, {"-l"}, {"-g"}};
        for (String[] mode : modes) {
            File out = new File(dir, mode.length == 0 ? "encoded" : mode[0].substring(1));
            // Arguments are the class name, any flag, then -d and the directory with a trailing
            // separator: 3 entries without a flag, 4 with one.
            String[] args = new String[mode.length + 3];
            args[0] = "electric.soap.Calc";
            System.arraycopy(mode, 0, args, 1, mode.length);
            args[mode.length + 1] = "-d";
            args[mode.length + 2] = out.getPath() + File.separator;
            Tools tool = Tools.run("electric.wsdl.tools.Java2WSDL", args);
            File wsdl = new File(out, "Calc.wsdl");
            assertTrue(tool.output, wsdl.exists());
            WSDL parsed = new WSDL(wsdl.getPath(), new Context(), new Document(wsdl), null);
            // Each written WSDL must parse back with at least one binding.
            assertTrue(wsdl.getPath(), parsed.getBindings().hasMoreElements());
        }

        File gen = new File(dir, "gen");
        gen.mkdir();
        // Only the encoded WSDL is turned into Java, in package generated.
        Tools tool = Tools.run("electric.wsdl.tools.WSDL2Java", new File(dir, "encoded/Calc.wsdl").getPath(), "-d", gen.getPath() + File.separator, "-o", gen.getPath(), "-p", "generated");
        assertEquals(tool.output, 0, tool.exitCode);
        File[] sources = gen.listFiles((d, name) -> name.endsWith(".java"));
        assertTrue(tool.output, sources.length >= 2);
        // -d and -cp with their values fill the first four slots; the sources follow from index 4.
        String[] javac = new String[sources.length + 4];
        javac[0] = "-d";
        javac[1] = gen.getPath();
        javac[2] = "-cp";
        javac[3] = System.getProperty("java.class.path");
        for (int i = 0; i < sources.length; i++)
            javac[i + 4] = sources[i].getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac));

        // A WSDL path that does not exist must give a nonzero exit code and report
        // FileNotFoundException.
        Tools missing = Tools.run("electric.wsdl.tools.WSDL2Java", new File(dir, "none.wsdl").getPath());
        assertNotEquals(0, missing.exitCode);
        assertTrue(missing.output, missing.output.contains("FileNotFoundException"));
    }

    @Test
    public void holderToolWritesCompilableHolders() throws Exception {
        File dir = Files.createTempDirectory("holder").toFile();
        // Runs Holder twice for String, int[] and Spot. Without -r it must write 6 sources and
        // with -r 3; each set goes into its own directory and is compiled there.
        for (String flag : new String[]{"", "-r"}) {
            File out = new File(dir, flag.length() == 0 ? "holders" : "jaxrpc");
            Tools tool = flag.length() == 0
                ? Tools.run("electric.holder.tools.Holder", "java.lang.String", "int[]", "electric.soap.Spot", "-d", out.getPath() + File.separator)
                : Tools.run("electric.holder.tools.Holder", "java.lang.String", "int[]", "electric.soap.Spot", "-r", "-d", out.getPath() + File.separator);
            File[] sources = out.listFiles((d, name) -> name.endsWith(".java"));
            assertEquals(tool.output, flag.length() == 0 ? 6 : 3, sources.length);
            String[] javac = new String[sources.length + 4];
            javac[0] = "-d";
            javac[1] = out.getPath();
            javac[2] = "-cp";
            javac[3] = System.getProperty("java.class.path");
            for (int i = 0; i < sources.length; i++)
                javac[i + 4] = sources[i].getPath();
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac));
        }
    }
}
