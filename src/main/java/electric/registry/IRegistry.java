/*
 * Contract for a registry that publishes and unpublishes objects under paths and binds paths to
 * references.
 */
package electric.registry;

import electric.proxy.IReference;
import electric.util.Context;

public interface IRegistry
{
public boolean publish( String path, Object object ) throws RegistryException;

public boolean unpublish( String path ) throws RegistryException;

public IReference bind( String path, Class[] caller, Context context ) throws RegistryException;
}
