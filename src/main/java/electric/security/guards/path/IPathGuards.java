package electric.security.guards.path;

import electric.security.IGuard;

import java.util.Enumeration;

/**
 * Guards by uri, as used by a servlet context.
 */
public interface IPathGuards
{
    /**
     * true if no uri can have guards, so lookups may be skipped
     */
    boolean isEmpty();

    /**
     * the guards of exactly this uri (IGuard elements), never null
     */
    Enumeration getGuards( String uri );

    /**
     * Adds one guard to the guards of exactly this uri, where getGuards finds them.
     */
    void addGuard( String uri, IGuard guard );
}
