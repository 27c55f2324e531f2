/*
 * Fills the descriptor's context from its serviceContext extensibility element through
 * ContextUtil.populate; when there is no such element, the context is left untouched.
 */
package electric.application.service.initializer;

import electric.application.service.IInitializer;
import electric.application.service.ServiceDescriptor;
import electric.util.ContextUtil;
import electric.xml.Element;

public class ServiceContext implements IInitializer
{
    public void create ( ServiceDescriptor descriptor, ClassLoader classLoader ) throws Throwable
    {        
        Element serviceContext = descriptor.getExtensibilityElement( "serviceContext" );
        if ( serviceContext == null )
            return;

        ContextUtil.populate( descriptor.getContext(), serviceContext );
    }
}
