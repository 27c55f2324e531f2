package electric.util.constructor;

import electric.xml.Element;

/**
 * Makes the object of a service, as described by the &lt;constructor&gt; or &lt;factory&gt;
 * element of its service descriptor.
 */
public interface IInstantiator
{
    /**
     * The loader for the class; null means the default loader.
     */
    void setClassLoader( ClassLoader loader );

    /**
     * Throws whatever making the object throws.
     */
    Object newInstance() throws Throwable;

    /**
     * Adds the element(s) that describe this instantiator to the descriptor's root.
     */
    void writeDescriptor( Element root );
}
