package electric.util;

/**
 * Something with a name.
 */
public interface INamed {
    String getName();
}
