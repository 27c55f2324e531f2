package electric.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Static string helpers: command line options, path splicing, Java names and file name escapes.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * Returns args[i], the value of the command line option -opt.
     * @throws IllegalArgumentException if the value is missing
     */
    public static String getString(String opt, String[] args, int i) {
        // i is the index just after "-opt", so this fails when the option is the last argument.
        if (i >= args.length)
            throw new IllegalArgumentException("missing value for -" + opt);

        return args[i];
    }

    /**
     * Joins two path parts with exactly one '/' between them. An empty or null part gives the
     * other part unchanged, e.g. ("/app", "/x") and ("/app/", "x") give "/app/x", ("", "/x")
     * gives "/x".
     */
    public static String splice(String a, String b) {
        // Never returns null: two null parts give "".
        if (b == null || b.length() == 0)
            return a == null ? "" : a;

        if (a == null || a.length() == 0)
            return b;

        boolean slashA = a.endsWith("/");
        boolean slashB = b.startsWith("/");

        // ("a", "b") gives "a/b".
        if (slashA && slashB)
            return a + b.substring(1);
        else if (slashA || slashB)
            return a + b;
        else
            return a + '/' + b;
    }

    /**
     * Returns the part before the LAST occurrence of ch, or the whole string when ch is absent.
     * The last occurrence makes head the counterpart of tail: the request dispatcher needs the
     * directory of a URI ("/a/b/c" gives "/a/b"), and names with dots keep all but their
     * extension ("my.service.xml" gives "my.service"). For the single-dot names the WSDL handler
     * and loader use ("/app/exchange.wsdl") first and last are the same.
     */
    public static String head(String string, char ch) {
        int index = string.lastIndexOf(ch);
        return index == -1 ? string : string.substring(0, index);
    }

    /**
     * Returns the part after the last occurrence of ch, or the whole string when ch is absent,
     * e.g. "java.lang.Object" and '.' give "Object".
     */
    public static String tail(String string, char ch) {
        // Without ch, lastIndexOf gives -1, and -1 + 1 = 0 keeps the whole string; a trailing ch
        // gives "".
        return string.substring(string.lastIndexOf(ch) + 1);
    }

    /**
     * Returns the class name without its package, e.g. "java.util.Date" gives "Date".
     */
    public static String getLocalJavaName(String javaName) {
        return tail(javaName, '.');
    }

    /**
     * Returns the package of a class name, or null for the default package.
     */
    public static String getJavaPackage(String javaName) {
        int index = javaName.lastIndexOf('.');
        // Unlike head, this gives null rather than the whole string when there is no '.'.
        return index == -1 ? null : javaName.substring(0, index);
    }

    /**
     * Returns the name made into a valid Java identifier.
     */
    public static String asJavaName(String name) {
        return JavaNames.getJavaName(name);
    }

    /**
     * Returns the string with its first character in upper case, e.g. "int" gives "Int".
     */
    public static String getCapitalized(String string) {
        if (string.length() == 0)
            return string;

        return Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }

    /**
     * Returns the bytes of an ASCII string, one byte per character.
     */
    public static byte[] getASCII(String string) {
        byte[] bytes = new byte[string.length()];
        // Only the low 8 bits of each char survive the cast, so the input must be ASCII.
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) string.charAt(i);

        return bytes;
    }

    /**
     * Reads "true" or "false" in any case; anything else, including null, gives the default.
     */
    public static boolean getBoolean(String value, boolean defaultValue) {
        if (value == null)
            return defaultValue;

        // Surrounding whitespace is ignored, so " TRUE " gives true.
        value = value.trim();
        if (value.equalsIgnoreCase("true"))
            return true;
        else if (value.equalsIgnoreCase("false"))
            return false;
        else
            return defaultValue;
    }

    /**
     * Returns the text after the last '.' of the file name, without the dot. A name without an
     * extension gives "" rather than null, since callers use the result as a Hashtable key.
     */
    public static String extension(String filename) {
        int dot = filename.lastIndexOf('.');
        // A dot before the last '/' belongs to a directory: "a.d/file" gives "", and "a." gives
        // "".
        if (dot == -1 || dot < filename.lastIndexOf('/'))
            return "";

        return filename.substring(dot + 1);
    }

    /**
     * Escapes a key into a name that is safe as a file name: letters, digits, '-' and '_' stay,
     * everything else (including '.' and '*') becomes %XX of its UTF-8 bytes. fromFilename
     * reverses it.
     */
    public static String toFilename(String key) {
        try {
            String name = URLEncoder.encode(key, "UTF-8");
            // URLEncoder leaves '.', '*', '-' and '_' as they are and turns a space into '+'; a
            // literal '+' is already "%2B", so "%20" stays unambiguous. E.g. "a b.c" gives
            // "a%20b%2Ec".
            return replace(replace(replace(name, "+", "%20"), ".", "%2E"), "*", "%2A");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this is not expected to happen.
            throw new WrappedException(e);
        }
    }

    /**
     * Reverses toFilename.
     */
    public static String fromFilename(String filename) {
        try {
            // URLDecoder turns '+' into a space, and toFilename never emits '+', so decoding
            // restores the key exactly.
            return URLDecoder.decode(filename, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Returns the last element of a path, ignoring a trailing '/', e.g. "/WEB-INF/services/a.xml"
     * gives "a.xml" and "/WEB-INF/services/" gives "services".
     */
    public static String getURN(String path) {
        // Backslashes count as separators, so Windows paths work too.
        path = path.replace('\\', '/');
        // length() > 1 keeps "/" itself, which gives "".
        if (path.length() > 1 && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);

        return tail(path, '/');
    }

    /**
     * Returns the "directory" part of a URL or path: everything before its last '/', or "" when
     * there is none. E.g. "http://host/dir/a.wsdl" gives "http://host/dir".
     */
    public static String getEndpoint(String path) {
        int index = path.lastIndexOf('/');
        // A path without '/', such as "a.wsdl", gives "".
        return index == -1 ? "" : path.substring(0, index);
    }

    /**
     * Replaces every occurrence of from with to.
     */
    public static String replace(String string, String from, String to) {
        // String.replace matches literally, not as a regular expression.
        return string.replace(from, to);
    }

    /**
     * Removes every occurrence of ch.
     */
    public static String stripChar(String string, char ch) {
        return replace(string, String.valueOf(ch), "");
    }
}
