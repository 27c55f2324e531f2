package electric.service;

/**
 * Turns an object, a Class or an existing IService into the IService that is published.
 */
public interface IServiceFactory
{
    /**
     * The object may be a Class, which the returned service instantiates on first use.
     */
    IService newService( Object object ) throws Exception;
}
