/*
 * Combines several selectors with a logical AND, so an object is selected only when each held
 * selector selects it, checked in array order.
 */
package electric.uddi.selectors;

import electric.uddi.IUDDIServer;
import electric.uddi.UDDIException;
import electric.util.ArrayUtil;

public class AndSelector implements ISelector
    {
    private ISelector[] selectors;
    
    public AndSelector() 
        {
        this( new ISelector[0]);
        }
    
    public AndSelector( ISelector[] selectors )
        {
        this.selectors = selectors;
        }
    
    public void addSelector( ISelector selector )
        {
        selectors = (ISelector[]) ArrayUtil.addElement( selectors, selector );
        }
    
    public ISelector[] getSelectors()
        {
        return selectors;
        }
    
    public boolean selects( IUDDIServer server, Object object )
        throws UDDIException
        {
        // The loop stops at the first selector that rejects, so later ones are not called; with no
        // selectors the loop is skipped and the result is true.
        for( int i=0; i<selectors.length; i++ )
            if ( !selectors[i].selects( server, object ) )
                return false;
            
        return true;               
        }
    }
