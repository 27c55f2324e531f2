package electric.util;

/**
 * A unique key that can be used in file names and URLs.
 */
public class UUID {
    /**
     * Made once per instance; the text holds only hex digits and '-'.
     */
    private final String key = java.util.UUID.randomUUID().toString();

    public String getKey() {
        return key;
    }

    public String toString() {
        return key;
    }
}
