package electric.uddi.selectors;

import electric.uddi.IUDDIServer;
import electric.uddi.UDDIException;

/**
 * A search predicate over the objects of a UDDI registry.
 */
public interface ISelector
    {
    /**
     * Returns true when the object matches; the server is available for lookups beyond the object
     * itself.
     */
    public boolean selects( IUDDIServer server, Object object ) throws UDDIException;
    }
