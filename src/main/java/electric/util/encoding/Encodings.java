package electric.util.encoding;

import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * The character encodings configured for XML: the Java names of XML encoding names, which
 * documents use to decode and encode their text.
 */
public final class Encodings {
    /**
     * Keyed by lower-cased XML name.
     */
    private static final Hashtable xmlToJava = new Hashtable();

    private Encodings() {
    }

    /**
     * @return the names of the suggested encodings that this JVM does not support
     */
    public static String[] initSuggestedEncodings(String[] suggested) {
        String[] failed = new String[suggested.length];
        int failedCount = 0;
        for (int i = 0; i < suggested.length; i++) {
            // Unsupported names are kept in the order given.
            if (!isSupported(suggested[i]))
                failed[failedCount++] = suggested[i];
        }

        String[] result = new String[failedCount];
        System.arraycopy(failed, 0, result, 0, failedCount);
        return result;
    }

    /**
     * Records that the XML encoding name and the Java encoding name stand for the same encoding.
     * Names are not case sensitive.
     */
    public static void addBidirectionalEncoding(String xmlName, String javaName) {
        // Only the XML-to-Java direction is stored.
        xmlToJava.put(xmlName.toLowerCase(), javaName);
    }

    /**
     * Returns the Java name recorded for an XML encoding name, or the name itself.
     */
    public static String getJavaEncoding(String xmlName) {
        // The lookup is lower-cased, so "UTF-8" and "utf-8" match. An unknown name is returned
        // unchanged.
        String javaName = (String) xmlToJava.get(xmlName.toLowerCase());
        return javaName == null ? xmlName : javaName;
    }

    private static boolean isSupported(String name) {
        try {
            return Charset.isSupported(name);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
