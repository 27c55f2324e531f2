package electric.registry;

/**
 * Thrown when a publish, unpublish, lookup or bind cannot be done.
 */
public class RegistryException extends Exception
{
    public RegistryException( String message )
    {
        super( message );
    }

    /**
     * DirectoryRegistry wraps a DirectoryException this way and keeps it as the cause.
     */
    public RegistryException( Throwable cause )
    {
        super( cause );
    }
}
