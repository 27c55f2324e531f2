package electric.util.dictionary.persistent;

/**
 * A value of a persistent dictionary that saves and deletes its own storage instead of being
 * written to a file by the dictionary.
 */
public interface IEntry {
    /**
     * Called instead of the dictionary writing the value itself.
     */
    void saveEntry();

    void deleteEntry();
}
