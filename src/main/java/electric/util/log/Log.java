package electric.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The static event log. Each category ("ERROR", "HTTP", ...) has a code of one bit; categories
 * are off until startLogging turns them on. Events of categories that are on go to every logger
 * whose output level takes them. The logger named "default" writes to System.out.
 */
public final class Log {
    // The categories used in the platform get fixed codes in this order; others are added on use.
    private static final String[] STANDARD = {"ERROR", "EXCEPTION", "WARNING", "COMMENT",
        "STARTUP", "CONFIG", "DEPLOYMENT", "CLASSLOADER", "FILE", "HTTP", "MAPPING", "SCHEMA",
        "SECURITY", "SERVLET", "SOAP"};

    private static final Hashtable codes = new Hashtable(); // name -> Long
    /**
     * names[i] is the category whose code is 1L << i; count is the number of bits taken.
     */
    private static final String[] names = new String[64]; // bit index -> name
    private static int count;
    /**
     * Volatile so that isLogging can read it without the lock; it is changed only under the class
     * lock.
     */
    private static volatile long logging;

    private static final Hashtable loggers = new Hashtable(); // name -> ILogger

    static {
        // Registering these first fixes their codes, so ERROR is always 1L and HTTP is 1L << 9.
        for (int i = 0; i < STANDARD.length; i++)
            getCode(STANDARD[i]);

        loggers.put("default", new WriterLogger(0L));
    }

    private Log() {
    }

    /**
     * Returns the code of a category, a long with one bit set. Names are not case sensitive; a new
     * name gets the next free bit.
     *
     * @throws IllegalStateException when all 64 codes are taken
     */
    public static synchronized long getCode(String category) {
        // For example, " http " and "HTTP" give the same code.
        String name = category.trim().toUpperCase();
        Long code = (Long) codes.get(name);
        if (code != null)
            return code.longValue();

        // A long has 64 bits, so the 65th name fails.
        if (count == names.length)
            throw new IllegalStateException("too many log categories, cannot add " + name);

        names[count] = name;
        code = Long.valueOf(1L << count++);
        codes.put(name, code);
        return code.longValue();
    }

    /**
     * Returns true if every category in the code is being logged. A mask that can never be fully
     * on, such as -1L, therefore logs nothing.
     */
    public static boolean isLogging(long code) {
        // For example, with ERROR and HTTP on, the mask ERROR|HTTP is logged but ERROR|SOAP is
        // not. A code of 0 is never logged.
        return code != 0 && (logging & code) == code;
    }

    public static boolean isLogging(String category) {
        // An unknown name is registered by this call and takes a bit.
        return isLogging(getCode(category));
    }

    /**
     * Turns logging of a category on.
     */
    public static synchronized void startLogging(String category) {
        logging |= getCode(category);
    }

    /**
     * Sends the event to the loggers if its category is being logged.
     */
    public static void log(long code, Object event) {
        if (isLogging(code))
            send(code, event);
    }

    /**
     * Logs a message followed by the stack trace of the throwable.
     */
    public static void log(long code, String message, Throwable throwable) {
        if (!isLogging(code))
            return;

        StringWriter writer = new StringWriter();
        writer.write(message);
        writer.write(WriterLogger.EOL);
        throwable.printStackTrace(new PrintWriter(writer, true));
        String text = writer.toString();
        // The trailing line end of the stack trace is removed, so the text ends like a plain
        // message.
        if (text.endsWith(WriterLogger.EOL))
            text = text.substring(0, text.length() - WriterLogger.EOL.length());

        send(code, text);
    }

    public static void log(String category, Object event) {
        log(getCode(category), event);
    }

    /**
     * Sends a message that has no category of its own to the loggers at once, as a "COMMENT"
     * event, whether or not comments are being logged.
     */
    public static void log(Object event) {
        send(getCode("COMMENT"), event);
    }

    /**
     * Returns the logger with the given name, or null; "default" always exists.
     */
    public static ILogger getLogger(String name) {
        return (ILogger) loggers.get(name);
    }

    private static void send(long code, Object event) {
        // A combined code is named by all its categories, for example "ERROR|HTTP".
        String level = getName(code);
        Date date = new Date();
        for (Enumeration e = loggers.elements(); e.hasMoreElements(); ) {
            ILogger logger = (ILogger) e.nextElement();
            long outputLevel = logger.getOutputLevel();
            // An output level of 0 takes every category. Otherwise one shared bit is enough,
            // unlike isLogging, which needs all of them.
            if (outputLevel == 0 || (outputLevel & code) != 0)
                logger.event(level, event, date);
        }
    }

    // the names of the categories in a code, joined by '|'
    private static synchronized String getName(long code) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            if ((code & (1L << i)) != 0)
                buffer.append(buffer.length() == 0 ? "" : "|").append(names[i]);
        }

        return buffer.toString();
    }
}
