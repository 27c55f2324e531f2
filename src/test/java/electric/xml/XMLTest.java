/*
 * Exercises the electric.xml parser, tree and writer through their public methods, plus the HTML
 * builder that feeds them. Each test builds or parses a small document and asserts on the tree, on
 * the text written back, or on the ParseException raised. Most tests go through the parse helper,
 * which hands UTF-8 bytes to Document. The first test uses a temp file, and its steps must run in
 * order: parse, edit, write, then reparse and compare.
 */
package electric.xml;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import electric.util.html.HTML;

/**
 * The XML jobs: parse, edit and write back; XPath; parse errors; the HTML builder; and the
 * parser's rules for entities, namespaces, CDATA and encodings.
 */
public class XMLTest {
    /**
     * Holds CRLF line ends, an internal DTD with element, entity and notation declarations, a
     * comment, a processing instruction, a default and a prefixed namespace, and escaped text. The
     * byte-exact toString check shows that all of these survive a parse unchanged.
     */
    private static final String SAMPLE =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
        "<!DOCTYPE config [\r\n" +
        "<!ELEMENT config ANY>\r\n" +
        "<!ENTITY owner \"me\">\r\n" +
        "<!NOTATION gif SYSTEM \"image/gif\">\r\n" +
        "]>\r\n" +
        "<!-- settings -->\r\n" +
        "<config xmlns=\"urn:default\" xmlns:t=\"urn:t\">\r\n" +
        "  <?app run?>\r\n" +
        "  <t:item id=\"1\">one &amp; &lt;two&gt;</t:item>\r\n" +
        "  <code>a &lt; b</code>\r\n" +
        "</config>";

    /**
     * Passes bytes rather than a String, so every caller goes through Document's byte constructor
     * and its own encoding detection; none of the strings given here declares an encoding.
     */
    private static Document parse(String text) throws ParseException {
        return new Document(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsesEditsWritesAndReparses() throws Exception {
        File file = File.createTempFile("sample", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), SAMPLE.getBytes(StandardCharsets.UTF_8));

        Document document = new Document(file);
        // toString must reproduce the file exactly, CRLFs, DTD and comment included, which is what
        // makes the later comparison of written and reparsed text meaningful.
        assertEquals(SAMPLE, document.toString());

        Element root = document.getRoot();
        assertEquals("config", root.getName());
        // The prefixed item is looked up by namespace URI plus local name, not by its t: prefix;
        // getString returns decoded text, so &amp; &lt; &gt; come back as & < >.
        assertEquals("one & <two>", root.getElement("urn:t", "item").getString());
        assertEquals("a < b", root.getString("code"));

        root.addElement("added").setText("new");
        root.getElement("urn:t", "item").setAttribute("id", "2");
        root.removeElement("code");
        // Overwrites the temp file with the edited tree; the reparse below must give the same text
        // as the document in memory, with all three edits present.
        document.write(file);

        Document again = new Document(file);
        assertEquals(document.toString(), again.toString());
        assertEquals("new", again.getRoot().getString("added"));
        assertEquals("2", again.getRoot().getElement("urn:t", "item").getAttributeValue("id"));
        assertFalse(again.getRoot().hasElement("code"));
        // The copy constructor must give a document whose text equals the one it copies.
        assertEquals(document.toString(), new Document(document).toString());
    }

    @Test
    public void xpathSelectsElementsAndAttributes() throws Exception {
        Document document = parse(
            "<root xmlns:p='urn:p'><a><b x='1'>first</b><b x='2'>second</b></a>" +
            "<c><a><b x='1'>deep</b></a></c><p:q>ns</p:q></root>");
        Element root = document.getRoot();

        // //a matches at any depth: the a directly under root and the a inside c, so 2.
        assertEquals(2, new XPath("//a").getElements(document).size());
        assertEquals("first", new XPath("a/b[@x='1']").getElement(root).getString());
        // The [2] predicate is a 1-based position among the b siblings under the first a, so it
        // picks the one with text 'second'.
        assertEquals("second", root.getElement(new XPath("a/b[2]")).getString());
        assertEquals("2", new XPath("@x").getAttribute(root.getElement(new XPath("a/b[2]"))).getValue());
        // The text= predicate selects by element content; only the b under c/a holds 'deep', and
        // first() takes it.
        assertEquals("deep", root.getElements(new XPath("c/a/b[text='deep']")).first().getString());

        XPath prefixed = new XPath("p:q");
        // Prefix p is bound on the XPath object itself, and the lookup below shows the expression
        // resolves p:q through this binding to urn:p.
        prefixed.setNamespace("p", "urn:p");
        assertEquals("ns", prefixed.getElement(root).getString());
        assertEquals(1, root.getElements(new XPath("c/*")).size());
    }

    @Test
    public void malformedDocumentNamesTheLine() {
        try {
            parse("<a>\n<b>\n</c>\n</a>");
            fail("malformed XML must not parse");
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("line 3"));
        }
    }

    @Test
    public void htmlBuildsAWellFormedPage() throws Exception {
        // The title and paragraph carry & and <, so the builder must escape them for the page to
        // reparse as XML and read back decoded.
        HTML body = HTML.document("Title & more");
        body.paragraph().text("a < b");
        body.link("page.html?a=1").text("link");
        String page = body.asString();
        Element html = parse(page).getRoot();
        assertEquals("html", html.getName());
        assertEquals("Title & more", html.getElement("head").getString("title"));
        assertEquals("a < b", html.getElement("body").getString("p"));
    }

    @Test
    public void entitiesAndCharacterReferencesAreDecodedAndEscapedBack() throws Exception {
        // &#65; is a decimal and &#x42; a hex character reference; with &amp; and &gt; the content
        // decodes to AB&>, and the attribute's &quot;&apos; to the two quote characters.
        Element root = parse("<r a='&quot;&apos;'>&#65;&#x42;&amp;&gt;</r>").getRoot();
        assertEquals("AB&>", root.getString());
        assertEquals("\"'", root.getAttributeValue("a"));
        Element built = new Element("r");
        built.setText("x<y&z");
        // setText takes raw text, so toString must escape < and & for the reparse to return the
        // same string.
        assertEquals("x<y&z", parse(built.toString()).getRoot().getString());
        try {
            // An entity declared in no DTD must raise ParseException rather than pass through as
            // text.
            parse("<r>&undeclared;</r>");
            fail("an unknown entity must be refused");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void cdataContentJoinsTheTextAroundIt() throws Exception {
        // getString joins 'x ', the raw CDATA content and ' y' into one string; whatever form
        // toString writes the CDATA in, it must reparse to that same text.
        Element root = parse("<r>x <![CDATA[a < b && <c>]]> y</r>").getRoot();
        assertEquals("x a < b && <c> y", root.getString());
        assertEquals("x a < b && <c> y", parse(root.toString()).getRoot().getString());
    }

    @Test
    public void namespacesResolveUpTheTree() throws Exception {
        Element root = parse("<a xmlns='urn:d' xmlns:x='urn:x'><b><x:c x:at='v'/></b></a>").getRoot();
        Element c = root.getElement("b").getElement("urn:x", "c");
        assertEquals("urn:x", c.getNamespace());
        // b has no prefix, so it takes the default namespace urn:d declared on a.
        assertEquals("urn:d", root.getElement("b").getNamespace());
        // The empty prefix asks for the default binding, which c does not declare itself, so the
        // lookup must climb to a.
        assertEquals("urn:d", c.getNamespace(""));
        assertEquals("x", c.getNamespacePrefix("urn:x"));
        // getQName resolves the prefix and joins URI and local name with a colon: x becomes urn:x,
        // giving urn:x:local.
        assertEquals("urn:x:local", c.getQName("x:local"));
        assertEquals("v", c.getAttributeValue("urn:x", "at"));
        // A prefix bound nowhere up the tree gives null, not an exception.
        assertNull(c.getNamespace("unbound"));
    }

    @Test
    public void encodingsFollowTheDeclaration() throws Exception {
        String text = "<?xml version='1.0' encoding='ISO-8859-1'?><r>caf\u00e9</r>";
        // The declared ISO-8859-1 decodes é from its single byte, and getBytes must encode back to
        // exactly the input bytes, declaration included.
        Document latin = new Document(text.getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("caf\u00e9", latin.getRoot().getString());
        assertArrayEquals(text.getBytes(StandardCharsets.ISO_8859_1), latin.getBytes());

        byte[] utf16 = "\uFEFF<r>\u00fc</r>".getBytes(StandardCharsets.UTF_16BE);
        assertEquals("\u00fc", new Document(utf16).getRoot().getString());
    }

    @Test
    public void removedReplacedAndClearedNodesLeaveTheirListIntact() throws Exception {
        Element element = new Element("e");
        element.setAttribute("p", "1");
        element.setAttribute("q", "2");
        // Per the DOM contract, setNamedItem returns the p node it replaced; removing that old
        // node afterwards must leave both live attributes, p now 9 and q, in the list.
        NodeList attributes = (NodeList) element.getAttributes();
        ((Node) attributes.setNamedItem(new Attribute("p", "9"))).remove();
        assertEquals(2, attributes.size());

        NodeList first = new NodeList();
        NodeList second = new NodeList();
        Selection a = new Selection(new Element("a"));
        Selection b = new Selection(new Element("b"));
        first.append(a);
        first.append(b);
        // a leaves first and then joins second; first must keep b alone, so stale links from a's
        // new list cannot reach back into it.
        a.remove();
        second.append(a);
        assertEquals(1, first.size());

        first.append(new Selection(new Element("c")));
        // After clear, b, which was still in first, moves to second, and first must stay empty.
        first.clear();
        second.append(b);
        assertEquals(0, first.size());
    }
}
