package electric.util;

/**
 * Generates an identifier for the object that implements it.
 */
public interface IIDGenerator {
    /**
     * The identifier for the object that implements this.
     */
    String generateId();
}
