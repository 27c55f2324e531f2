/*
 * Copies the descriptor's settings into its context. Each single-valued field that is neither null
 * nor empty is set under a fixed key, and each entry of the multi-valued arrays is added under its
 * key. Data handlers are then instantiated through the given class loader and added, keyed by
 * their type. The arrays are read directly, so each must be non-null; an empty array adds nothing.
 */
package electric.application.service.initializer;

import electric.application.service.IInitializer;
import electric.application.service.ServiceDescriptor;
import electric.util.Context;
import electric.util.reflect.Creator;

public class Default implements IInitializer
{
    public void create ( ServiceDescriptor descriptor, ClassLoader classLoader ) throws Throwable
    {
        Context context = descriptor.getContext();
        
        setProperty( "activation", descriptor.activation, context );
        setProperty( "dataDirectory", descriptor.dataDirectory, context );
        setProperty( "description", descriptor.description, context );
        setProperty( "endpoint", descriptor.endpoint, context );
        setProperty( "namespace", descriptor.namespace, context );
        setProperty( "targetNamespace", descriptor.targetNamespace, context );
        setProperty( "soapAction", descriptor.soapAction, context );
        setProperty( "style", descriptor.style, context );
        
        for ( int i=0; i<descriptor.intf.length; i++ )
            addProperty( "interface", descriptor.intf[i], context );
    
        for ( int i=0; i<descriptor.xmlInclude.length; i++ )
            addProperty( "xmlInclude", descriptor.xmlInclude[i], context );
    
        for ( int i=0; i<descriptor.outboundSoapResponseInterceptor.length; i++ )
            addProperty( "outboundSoapResponseInterceptor", descriptor.outboundSoapResponseInterceptor[i], context );
    
        for ( int i=0; i<descriptor.inboundSoapRequestInterceptor.length; i++ )
            addProperty( "inboundSoapRequestInterceptor", descriptor.inboundSoapRequestInterceptor[i], context );

        installDataHandler( descriptor, classLoader );
    }
    
    /**
     * A data handler entry is used only when it has both a type and a class element. For example,
     * type "foo" becomes the key "foo dataHandler", and the class name is instantiated through
     * Creator with the given loader.
     */
    private void installDataHandler ( ServiceDescriptor descriptor, ClassLoader classLoader ) throws Throwable
    {
        Context context = descriptor.getContext();
        
        for ( int i=0; i<descriptor.dataHandler.length; i++ )
            if ( descriptor.dataHandler[i].hasElement( "type" ) && descriptor.dataHandler[i].hasElement( "class" ) )
                context.addProperty( descriptor.dataHandler[i].getElement( "type" ).getString()+" dataHandler", Creator.newInstance( descriptor.dataHandler[i].getElement( "class" ).getString(), classLoader ) );
    }
    
    /**
     * Skips null and empty strings, so an empty descriptor field leaves the context untouched for
     * that key.
     */
    private void setProperty ( String key, String value, Context context )
    {
        if ( value != null && !value.equals( "" ) )
            context.setProperty( key, value );
    }
    
    /**
     * Uses the same null and empty filter as setProperty, but goes through the context's
     * addProperty, which the array loops call once per entry.
     */
    private void addProperty ( String key, String value, Context context )
    {
        if ( value != null && !value.equals( "" ) )
            context.addProperty( key, value );
    }
}
