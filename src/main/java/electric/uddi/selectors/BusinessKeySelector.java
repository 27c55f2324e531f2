/*
 * Selects the business whose key equals the key given at construction, using exact, case-sensitive
 * string comparison.
 */
package electric.uddi.selectors;

import electric.uddi.Business;
import electric.uddi.IUDDIServer;
import electric.uddi.UDDIException;

public class BusinessKeySelector implements ISelector
    {
    private String businessKey;
  
    public BusinessKeySelector( String businessKey )
        {
        this.businessKey = businessKey;
        }
    
    public boolean selects( IUDDIServer server, Object object ) throws UDDIException
        {
        // Any object that is not a Business fails this cast.
        Business business = (Business)object;
        
        return businessKey.equals( business.getBusinessKey() );      
        }
    }
