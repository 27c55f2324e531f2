package electric.service;

import electric.util.constructor.IInstantiator;

/**
 * A service that makes its target object through the instantiator of its descriptor.
 */
public interface INeedInstantiator
{
    /**
     * ServiceWrapper uses this when it first makes a Class target; with null, it falls back to
     * Class.newInstance.
     */
    void setInstantiator( IInstantiator instantiator );
}
