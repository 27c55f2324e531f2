/*
 * Selects a business that lists a discovery URL matching the one given at construction, returning
 * at the first match.
 */
package electric.uddi.selectors;

import electric.uddi.Business;
import electric.uddi.DiscoveryURL;
import electric.uddi.IUDDIServer;

public class DiscoveryURLSelector implements ISelector
    {
    private DiscoveryURL discoveryURL;
    
    public DiscoveryURLSelector( DiscoveryURL discoveryURL )
        {
        this.discoveryURL = discoveryURL;
        }
    
    public boolean selects( IUDDIServer server, Object object )
        {
        Business business = (Business)object;
        DiscoveryURL[] discoveryURLs = business.getDiscoveryURLs();
        
        for( int i=0; i<discoveryURLs.length; i++ )
            {
            // When the wanted URL has no use type, only the URL strings are compared, so the
            // business entry may have any use type; otherwise DiscoveryURL.equals decides.
            if ( discoveryURL.getUseType() == null )
                {
                if ( discoveryURL.getURL().equals( discoveryURLs[i].getURL() ) )
                    return true;
                }
            else if ( discoveryURL.equals( discoveryURLs[i] ) )
                return true;
            }
  
        return false;
        }
    }
