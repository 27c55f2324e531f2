package electric.util;

/**
 * An unchecked exception that carries a checked one through methods that cannot declare it.
 */
public class WrappedException extends RuntimeException {
    public WrappedException(Exception exception) {
        // The checked exception becomes the cause, so getCause returns it.
        super(exception);
    }
}
