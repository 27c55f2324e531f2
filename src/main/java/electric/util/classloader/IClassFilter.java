package electric.util.classloader;

/**
 * Implement this interface if you wish to control which classes are loaded using
 * a specific class loader.
 */

public interface IClassFilter
{
	/**
	 * Returns true if the specified class should be loaded through the parent
	 * classloader first. Returns false if the class is not accepted by this
	 * filter.
	 *
	 * @param name the fully qualified name of the class being loaded
	 */
	
	boolean accept( String name );
}
