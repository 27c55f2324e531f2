package electric.application.service;

/**
 * One step of setting up a service from its descriptor, e.g. building the service object or
 * filling its context. ServiceDescriptor runs its initializers in order.
 */
public interface IInitializer
{
    /**
     * May throw any Throwable, so callers have to catch Throwable rather than only Exception.
     */
    void create( ServiceDescriptor descriptor, ClassLoader classLoader ) throws Throwable;
}
