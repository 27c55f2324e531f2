package electric.util;

/**
 * Orders two objects: negative, zero or positive as the first is less than, equal to or greater
 * than the second.
 */
public interface IComparator {
    /**
     * Only the sign of the result matters, not its size.
     */
    int compare(Object one, Object two);
}
