/*
 * Installs security guards on the service context from the descriptor's extensibility elements. An
 * authenticate element adds an Authenticate guard, and the text of the role elements is collected
 * into one Role guard that is added after it.
 */
package electric.application.service.initializer;

import electric.application.service.IInitializer;
import electric.application.service.ServiceDescriptor;
import electric.security.guards.Authenticate;
import electric.util.Context;
import electric.util.log.Log;
import electric.xml.Element;

public class Role implements IInitializer
{
    public final static long ERROR_EVENT = Log.getCode( "ERROR" );
        
    public void create ( ServiceDescriptor descriptor, ClassLoader classLoader ) throws Throwable
    {
        Context context = descriptor.getContext();
        
        if ( descriptor.getExtensibilityElement( "authenticate" ) != null )
            context.addProperty( "guard", new Authenticate() );
        
        Element[] roles = descriptor.getExtensibilityElements( "role" );
        // When there are no role elements (null or empty), no Role guard is added; an Authenticate
        // guard added above stays in place.
        if ( roles == null || roles.length <= 0 )
            return;
        
        String[] roleStr = new String[roles.length];
        for ( int i=0; i<roles.length; i++ )
            roleStr[i] = roles[i].getString();
    
        context.addProperty( "guard", new electric.security.guards.Role( roleStr ) );
    }
    
}
