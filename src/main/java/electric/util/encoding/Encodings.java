package electric.util.encoding;

import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * The character encodings configured for XML: the suggested encodings this JVM supports, and
 * pairs of XML and Java names for the same encoding.
 */
public final class Encodings {
    private static String[] suggestedEncodings = new String[0];
    private static final Hashtable xmlToJava = new Hashtable();
    private static final Hashtable javaToXML = new Hashtable();

    private Encodings() {
    }

    /**
     * Keeps the suggested encodings this JVM supports, in the given order.
     *
     * @return the names of the suggested encodings that are not supported
     */
    public static synchronized String[] initSuggestedEncodings(String[] suggested) {
        String[] supported = new String[suggested.length];
        String[] failed = new String[suggested.length];
        int supportedCount = 0;
        int failedCount = 0;
        for (int i = 0; i < suggested.length; i++) {
            if (isSupported(suggested[i]))
                supported[supportedCount++] = suggested[i];
            else
                failed[failedCount++] = suggested[i];
        }

        suggestedEncodings = new String[supportedCount];
        System.arraycopy(supported, 0, suggestedEncodings, 0, supportedCount);
        String[] result = new String[failedCount];
        System.arraycopy(failed, 0, result, 0, failedCount);
        return result;
    }

    /**
     * Records that the XML encoding name and the Java encoding name stand for the same encoding,
     * in both directions. Names are not case sensitive.
     */
    public static void addBidirectionalEncoding(String xmlName, String javaName) {
        xmlToJava.put(xmlName.toLowerCase(), javaName);
        javaToXML.put(javaName.toLowerCase(), xmlName);
    }

    private static boolean isSupported(String name) {
        try {
            return Charset.isSupported(name);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
