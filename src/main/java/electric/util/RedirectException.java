package electric.util;

/**
 * Thrown by a service method to ask the HTTP layer to redirect the client to another path.
 */
public class RedirectException extends RuntimeException {
    private final String path;

    public RedirectException(String path) {
        // The message names the target; getPath returns the path as given.
        super("redirect to " + path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
