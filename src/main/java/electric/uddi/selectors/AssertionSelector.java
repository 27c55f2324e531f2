/*
 * Selects publisher assertions that match a status, a set of business keys and a keyed reference,
 * all fixed at construction.
 */
package electric.uddi.selectors;

import electric.uddi.Assertion;
import electric.uddi.IUDDIServer;
import electric.uddi.Identifier;
import electric.uddi.UDDIException;

public class AssertionSelector implements ISelector
    {
    private String status;
    private String[] businessKeys;
    private Identifier keyedReference;
  
    public AssertionSelector( String status, String[] businessKeys, Identifier keyedReference )
        {
        this.status = status;
        this.businessKeys = businessKeys;
        this.keyedReference = keyedReference;
        }
    
    public boolean selects( IUDDIServer server, Object object ) throws UDDIException
        {
        // The object must be an Assertion, or this cast throws ClassCastException; the matching
        // rules belong to Assertion.matches.
        Assertion assertion = (Assertion)object;
        return assertion.matches( status, businessKeys, keyedReference );
        }
    }
