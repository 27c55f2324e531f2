/*
 * Selects bindings that reference a given tModel key through any of their tModel instances; the
 * service and business selectors build on this check.
 */
package electric.uddi.selectors;

import electric.uddi.Binding;
import electric.uddi.IUDDIServer;
import electric.uddi.TModelInstance;
import electric.uddi.UDDIException;

public class BindingTModelSelector implements ISelector
    {
    private String tModelKey;
  
    public BindingTModelSelector( String tModelKey )
        {
        this.tModelKey = tModelKey;
        }
    
    public boolean selects( IUDDIServer server, Object object ) throws UDDIException
        {
        Binding binding = (Binding)object;
        TModelInstance[] tModelInstances = binding.getTModelInstances();
        
        // Uses exact, case-sensitive String.equals on each instance key and returns at the first
        // hit; a binding with no instances is never selected.
        for( int i=0; i<tModelInstances.length; i++ )
            if ( tModelKey.equals( tModelInstances[i].getTModelKey() ) )
                return true;
            
        return false;       
        }
    }
