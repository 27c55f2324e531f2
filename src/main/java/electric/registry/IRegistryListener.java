package electric.registry;

/**
 * Told by the compound registry about each successful publish and unpublish.
 */
public interface IRegistryListener
{
    void published( String path, Object object );

    /**
     * CompoundRegistry calls this only when a registry actually unpublished the path.
     */
    void unpublished( String path );
}
