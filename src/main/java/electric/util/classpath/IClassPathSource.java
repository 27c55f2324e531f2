package electric.util.classpath;

/**
 * Supplies a class path, one file or directory per entry.
 */
public interface IClassPathSource {
    String[] getClassPath();
}
