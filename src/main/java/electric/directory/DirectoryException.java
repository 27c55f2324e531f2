package electric.directory;

/**
 * Thrown when a directory path cannot be resolved or changed.
 */
public class DirectoryException extends Exception
{
    /**
     * There is no cause parameter, so any cause must be folded into the message.
     */
    public DirectoryException( String message )
    {
        super( message );
    }
}
