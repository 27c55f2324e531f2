/*
 * Unit tests of the util package and its neighbours. They cover XURL parsing and rebuilding,
 * Strings helpers, the Lex reader, Value, Context lookup, Log categories, and both proxy
 * factories, which share one handler and one check. They also test Invocation, Multipart on a cut
 * body, ThreadPool and Tasks, and Directory. Tests that change shared state, such as the thread
 * and application contexts or the default logger's writer, restore it in finally blocks so other
 * tests in the JVM see it unchanged.
 */
package electric.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import electric.directory.Directory;
import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.util.log.Log;
import electric.util.log.WriterLogger;
import electric.util.proxy.IInvocationHandler;
import electric.util.proxy.proxy1.ProxyFactory;
import electric.util.proxy.platform.PlatformProxyFactory;
import electric.util.mime.Multipart;
import electric.util.reflect.Invocation;
import electric.util.thread.Task;
import electric.util.thread.Tasks;
import electric.util.thread.ThreadPool;

/**
 * The util rules that later jobs rest on: URLs, strings, the lexer, values, context lookup,
 * logging and dynamic proxies.
 */
public class UtilTest {
    @Test
    public void xurlParsesAndRebuildsWithAnotherPort() throws MalformedURLException {
        XURL url = new XURL("http://localhost:8004/app/calc#top");
        assertEquals("http", url.getProtocol());
        assertEquals("localhost", url.getHost());
        assertEquals(8004, url.getPort());
        assertEquals("/app/calc", url.getFile());
        assertEquals("top", url.getReference());
        // The host localhost counts as local.
        assertTrue(url.hasLocalHost());

        // as HTTP.getServerXURL rebuilds a server url on the port actually bound
        XURL rebuilt = new XURL(url.getProtocol(), url.getHost(), 9000, url.getFile(), url.getReference());
        assertEquals("http://localhost:9000/app/calc#top", rebuilt.toString());
        // XURLs are compared by value, so a rebuilt URL equals one parsed from the same text.
        assertEquals(new XURL("http://localhost:9000/app/calc#top"), rebuilt);
        // With no port in the text, http gives 80.
        assertEquals(80, new XURL("http://example.org/").getPort());
        assertTrue(XURL.hasProtocol("https://a/b"));
        // A drive letter followed by a colon must not be taken as a protocol.
        assertFalse(XURL.hasProtocol("c:\\dir\\file.wsdl"));
    }

    @Test(expected = MalformedURLException.class)
    public void xurlRejectsTextWithoutHost() throws MalformedURLException {
        new XURL("nothing here");
    }

    @Test
    public void stringsSplitJoinAndEscape() {
        // splice joins with exactly one slash, whether both sides have one or neither.
        assertEquals("a/b", Strings.splice("a/", "/b"));
        assertEquals("a/b", Strings.splice("a", "b"));
        assertEquals("Object", Strings.tail("java.lang.Object", '.'));
        // head cuts at the last separator, so "/soap/calc/add" gives "/soap/calc"; with no
        // separator the whole text comes back.
        assertEquals("/soap/calc", Strings.head("/soap/calc/add", '/'));
        assertEquals("nodot", Strings.head("nodot", '.'));
        assertEquals("java.lang", Strings.getJavaPackage("java.lang.String"));
        assertNull(Strings.getJavaPackage("Calculator"));
        assertEquals("wsdl", Strings.extension("calc.wsdl"));
        String key = "a key/with:odd*chars.x";
        // toFilename must be reversible and produce no '/', so a key can name a single file.
        assertEquals(key, Strings.fromFilename(Strings.toFilename(key)));
        assertEquals(-1, Strings.toFilename(key).indexOf('/'));
        assertEquals("-v", Strings.getString("-v", new String[]{"-d", "-v"}, 1));
    }

    @Test
    public void lexReadsTokensPatternsAndEntities() throws Exception {
        Lex lex = new Lex("  name = 'a b' rest");
        lex.skipWhitespace();
        assertEquals("name", lex.readToken());
        lex.skipWhitespace();
        lex.readChar('=');
        // SKIP_SPACE reads up to the pattern " r" and stops before it, which is why " rest" is
        // still next.
        assertEquals("'a b'", lex.readToPattern(" r", Lex.SKIP_SPACE));
        assertTrue(lex.peekString(" rest"));

        Lex text = new Lex("x &lt; &#65;&amp; y<end");
        // DECODE turns entity and character references into characters while reading, and stops
        // before the '<' of the pattern, leaving it unread.
        assertEquals("x < A& y", text.readToPattern("<", Lex.DECODE));
        assertEquals('<', text.peek());

        try {
            // readChar throws IOException when the next character is not the one expected.
            new Lex("abc").readChar('=');
            fail("a missing character must be reported");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void valueHoldsObjectAndNull() {
        Value value = new Value(null);
        assertNull(value.getObject());
        value.setObject("x");
        // The public field object holds the same value that setObject stored.
        assertEquals("x", value.object);
        assertNull(Value.NULL.getObject());
    }

    @Test
    public void contextLooksUpThreadThenApplicationThenNothing() {
        // Lookup tries the given context, then the thread's, then the application's, then gives
        // null: a is found in own, b in the thread's, and c only in the application's, even with a
        // null context.
        Context own = new Context();
        own.setProperty("a", "own");
        Context.thread().setProperty("a", "thread");
        Context.thread().setProperty("b", "thread");
        Context.application().setProperty("b", "application");
        Context.application().setProperty("c", "application");
        try {
            assertEquals("own", Context.getProperty(own, "a"));
            assertEquals("thread", Context.getProperty(own, "b"));
            assertEquals("application", Context.getProperty(null, "c"));
            assertNull(Context.getProperty(own, "missing"));
            assertEquals("1.8", Context.getSystemProperty("no.such.property", "1.8"));

            // addProperty keeps both values, in the order added, where setProperty would replace
            // one.
            own.addProperty("m", "1");
            own.addProperty("m", "2");
            java.util.Enumeration values = own.getProperties("m");
            assertEquals("1", values.nextElement());
            assertEquals("2", values.nextElement());
            assertFalse(values.hasMoreElements());
        } finally {
            // The thread and application contexts outlive this test, so its entries are removed.
            Context.thread().removeProperty("a");
            Context.thread().removeProperty("b");
            Context.application().removeProperty("b");
            Context.application().removeProperty("c");
        }
    }

    @Test
    public void logCodesAreBitsAndEventsFlowOnceStarted() {
        // Category names are matched without regard to case, so SOAP and soap give the same code.
        long soap = Log.getCode("SOAP");
        long custom = Log.getCode("UtilTestCategory");
        assertEquals(soap, Log.getCode("soap"));
        // A new category gets one bit of its own, disjoint from SOAP's, so codes can be combined
        // as a mask.
        assertEquals(1, Long.bitCount(custom));
        assertEquals(0, soap & custom);
        assertFalse(Log.isLogging(custom));

        WriterLogger logger = (WriterLogger) Log.getLogger("default");
        // The default logger's writer is swapped for a StringWriter and restored in finally, so
        // later tests log as before.
        java.io.Writer old = logger.getWriter();
        StringWriter out = new StringWriter();
        logger.setWriter(out);
        try {
            // Logged before the category is started, so it must not reach the writer.
            Log.log(custom, "before start");
            Log.startLogging("UtilTestCategory");
            assertTrue(Log.isLogging(custom));
            assertTrue(Log.isLogging("utiltestcategory"));
            Log.log(custom, "after start");
        } finally {
            logger.setWriter(old);
        }
        assertFalse(out.toString().contains("before start"));
        assertTrue(out.toString().contains("after start"));
    }

    /**
     * A local interface, distinct from electric.soap.ICalc, mixing int, double with long, an array
     * return and void, so the proxies must box, unbox and pass back each kind.
     */
    public interface ICalc {
        int add(int a, int b);
        double scale(double x, long factor);
        String[] names(String prefix, int count);
        void reset();
    }

    /**
     * Records the name of the last method called and computes results from the boxed arguments;
     * void methods get null.
     */
    static class Recorder implements IInvocationHandler {
        String last;

        public Object invoke(Object proxy, Method method, Object[] args) {
            last = method.getName();
            switch (method.getName()) {
                case "add": return (Integer) args[0] + (Integer) args[1];
                case "scale": return (Double) args[0] * (Long) args[1];
                // names("n", 3) gives n0 and n2, the prefix with 0 and with count minus 1.
                case "names": return new String[]{args[0] + "0", args[0] + "" + ((Integer) args[1] - 1)};
                default: return null;
            }
        }
    }

    /**
     * Both proxy factories must pass the same checks; reset returns nothing, so only the recorded
     * name shows that it reached the handler.
     */
    private static void checkProxy(ICalc calc, Recorder recorder) {
        assertEquals(5, calc.add(2, 3));
        assertEquals(7.5, calc.scale(2.5, 3L), 0.0);
        assertArrayEquals(new String[]{"n0", "n2"}, calc.names("n", 3));
        calc.reset();
        assertEquals("reset", recorder.last);
    }

    @Test
    public void generatedProxyCallsHandler() {
        Recorder recorder = new Recorder();
        ICalc calc = (ICalc) new ProxyFactory().newProxy(ICalc.class.getClassLoader(), new Class[]{ICalc.class}, recorder);
        checkProxy(calc, recorder);
    }

    @Test
    public void platformProxyCallsHandler() {
        Recorder recorder = new Recorder();
        ICalc calc = (ICalc) new PlatformProxyFactory().newProxy(ICalc.class.getClassLoader(), new Class[]{ICalc.class}, recorder);
        checkProxy(calc, recorder);
    }

    public static class Counter {
        public int calls;

        /**
         * Counts each call before throwing, so a test can tell how many times it ran.
         */
        public void fail() {
            calls++;
            throw new IllegalArgumentException("bad");
        }
    }

    @Test
    public void aMethodThrowingIllegalArgumentExceptionRunsOnce() throws Throwable {
        Counter counter = new Counter();
        try {
            // The method's own IllegalArgumentException must come back to the caller, and a count
            // of 1 shows it ran exactly once.
            Invocation.invoke(counter, Counter.class.getMethod("fail"), new Object[0]);
            fail("the method's exception must reach the caller");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(1, counter.calls);
    }

    /**
     * The timeout makes the test fail if parsing hangs on a body that never reaches its boundary.
     */
    @Test(timeout = 10000)
    public void multipartCutBeforeItsBoundaryIsReported() {
        try {
            // The body never contains the boundary xyz.
            new Multipart(new ByteArrayInputStream("preamble\n".getBytes()), "multipart/related; boundary=xyz", null, new Context());
            fail("a body cut before its boundary must be reported");
        } catch (IOException expected) {
        }
    }

    @Test
    public void threadsOutliveTasksAndRemovedTasksStop() throws Exception {
        ThreadPool pool = new ThreadPool(1, true);
        // The pool has one thread; the first task throws, so the second can only run if that
        // thread kept going.
        pool.run(() -> { throw new AssertionError("thrown by the task"); });
        CountDownLatch ran = new CountDownLatch(1);
        pool.run(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        pool.shutdown();

        Tasks tasks = new Tasks();
        tasks.setDaemon(true);
        tasks.start();
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch added = new CountDownLatch(1);
        // A one-element array lets the lambda reach the Task that runAfter returns, since a local
        // assigned after the lambda cannot be captured.
        Task[] task = new Task[1];
        task[0] = tasks.runAfter(() -> {
            // Waiting on the latch ensures task[0] is assigned before the task calls remove on it.
            try { added.await(); } catch (InterruptedException e) {}
            runs.incrementAndGet();
            task[0].remove();
        }, 0, "removes itself", 20, false);
        added.countDown();
        // Leaves time in which the task would run again if it were still scheduled; one run means
        // removing itself stopped it.
        Thread.sleep(300);
        tasks.shutdown();
        assertEquals(1, runs.get());
    }

    @Test
    public void directoryKeepsAMovedSubdirectoryAndRejectsTheParentOfTheRoot() throws Exception {
        Directory first = new Directory(), second = new Directory();
        // The subdirectory is created in first, put into second under another name, and then
        // removed from first; second must still hold the same object.
        IDirectory sub = first.newSubdirectory("old");
        second.put("new", sub);
        first.remove("old");
        assertSame(sub, second.get("new"));
        try {
            // A root has no parent, so a path starting with ../ is refused with
            // DirectoryException.
            new Directory().put("../x", "v");
            fail("a root has no parent");
        } catch (DirectoryException expected) {
        }
    }
}
