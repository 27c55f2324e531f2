package electric.util;

/**
 * Something with a name qualified by a namespace.
 */
public interface IQNamed extends INamed {
    /**
     * The namespace that qualifies the name from getName.
     */
    String getNamespace();
}
