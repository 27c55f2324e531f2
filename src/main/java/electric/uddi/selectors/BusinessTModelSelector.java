/*
 * Selects a business when any of its services has a binding that references the tModel key,
 * walking from business to service to binding through the superclasses.
 */
package electric.uddi.selectors;

import electric.uddi.Business;
import electric.uddi.IUDDIServer;
import electric.uddi.Service;
import electric.uddi.UDDIException;

public class BusinessTModelSelector extends ServiceTModelSelector
    {
    public BusinessTModelSelector( String tModelKey )
        {
        super( tModelKey );
        }
    
    public boolean selects( IUDDIServer server, Object object ) throws UDDIException
        {
        Business business = (Business)object;
        Service[] services = business.getServices();
        
        for( int i=0; i<services.length; i++ )
            if ( super.selects( server, server.readService( services[i].getServiceKey() ) ) )
                return true;
            
        return false;       
        }
    }
