package electric.application.classpath;

import electric.util.classloader.IClassFilter;

/**
 * A class filter that accepts all classes.
 */
public class AllClassesFilter
	implements IClassFilter
{
	/**
	 * Every name passes, so no class is excluded from the loader it is given to.
	 */
	public boolean accept( String name )
	{
		return true;
	}
}
