/*
 * Builds the service object only when the descriptor has an instantiator: the instantiator
 * receives the given class loader first, and its new instance then becomes the descriptor's
 * object.
 */
package electric.application.service.initializer;

import electric.application.service.IInitializer;
import electric.application.service.ServiceDescriptor;

public class Constructor implements IInitializer
{
    public void create ( ServiceDescriptor descriptor, ClassLoader classLoader ) throws Throwable
    {
        if ( descriptor.instantiator != null )
        {
            descriptor.instantiator.setClassLoader( classLoader );
            descriptor.setObject( descriptor.instantiator.newInstance() );
        }
    }
}
