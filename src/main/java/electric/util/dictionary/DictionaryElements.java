package electric.util.dictionary;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * Enumerates the values of a Dictionary by walking its keys and getting each value, for
 * dictionaries that load their values on get.
 */
public class DictionaryElements implements Enumeration {
    private final Dictionary dictionary;
    private final Enumeration keys;

    public DictionaryElements(Dictionary dictionary) {
        this.dictionary = dictionary;
        // Keys are taken once, at construction.
        this.keys = dictionary.keys();
    }

    public boolean hasMoreElements() {
        return keys.hasMoreElements();
    }

    public Object nextElement() {
        // Each value is fetched by key only when it is asked for, so a loading dictionary loads it
        // then.
        return dictionary.get(keys.nextElement());
    }
}
