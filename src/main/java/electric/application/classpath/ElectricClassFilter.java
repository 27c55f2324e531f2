package electric.application.classpath;

import electric.util.classloader.IClassFilter;

/**
 * A class filter that accepts the platform's own classes, so that an application's class loader
 * takes them from its parent and shares them (and their static state) with the server.
 */
public class ElectricClassFilter
	implements IClassFilter
{
	public boolean accept( String name )
	{
		// The trailing dot keeps packages such as "electricity" out.
		return name.startsWith( "electric." );
	}
}
