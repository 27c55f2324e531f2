/*
 * Selects a service when any of its bindings references the tModel key, passing the test for each
 * binding to the binding selector.
 */
package electric.uddi.selectors;

import electric.uddi.Binding;
import electric.uddi.IUDDIServer;
import electric.uddi.Service;
import electric.uddi.UDDIException;

public class ServiceTModelSelector extends BindingTModelSelector
    {
    public ServiceTModelSelector( String tModelKey )
        {
        super( tModelKey );
        }
    
    public boolean selects( IUDDIServer server, Object object ) throws UDDIException
        {
        Service service = (Service)object;
        Binding[] bindings = service.getBindings();
        
        for( int i=0; i<bindings.length; i++ )
            if ( super.selects( server, server.readBinding( bindings[i].getBindingKey() ) ) )
                return true;
            
        return false;       
        }
    }
