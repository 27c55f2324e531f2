package electric.util.classpath;

import electric.util.Context;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Looks at the class path of the JVM (java.class.path).
 */
public final class ClassPath {

    private ClassPath() {
    }

    /**
     * Returns the class path entry for the jar with the given file name, e.g. "lib/x.jar" for
     * "x.jar", or null if the jar is not on the class path.
     */
    public static String getJarPath(String jarName) {
        String classPath = Context.getSystemProperty("java.class.path");
        if (classPath == null)
            return null;

        // File.pathSeparator is ';' on Windows and ':' elsewhere; the first matching entry wins.
        StringTokenizer entries = new StringTokenizer(classPath, File.pathSeparator);
        while (entries.hasMoreTokens()) {
            String entry = entries.nextToken();
            // Only the whole file name after a separator matches, so "x.jar" does not match
            // "ax.jar"; both '/' and '\' are accepted.
            if (entry.equals(jarName) || entry.endsWith("/" + jarName) || entry.endsWith("\\" + jarName))
                return entry;
        }

        return null;
    }
}
